// Stand-in for the device's WebView: records postUrl, which Robolectric's WebView drops.
package host;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** ShadowWebView does not record postUrl (real method runs, silently does nothing): record it. */
@Implements(WebView.class)
public class ShadowWebViewWithPost extends ShadowWebView {
  public String lastPostUrl;
  public byte[] lastPostData;

  @Implementation
  protected void postUrl(String url, byte[] postData) {
    // Unlike WebView, nothing is sent or loaded; the URL and data are only stored.
    lastPostUrl = url;
    lastPostData = postData;
  }
}
