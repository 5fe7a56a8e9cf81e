/*
 * Shows a full-screen, untitled web page in a WebView, opened by GET or POST according to static
 * fields that must be set before the activity starts. On creation it builds the request from
 * openURL, ownerID, appID, randValue and serverURL, optionally overlays a close image, and sets
 * the content view. The WebViewClient retries a failed URL without its query and, once a page
 * without a query finishes, passes ownerID to page script. Closing, backing out and stopping
 * update static state on AllianceWarsMainActivity: restart, forced exit, and promotion of a
 * reserved reward serial.
 */
package jp.co.valtavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norratro.vividruntime.game_ticket_1926.R;

import jp.co.valtavel.ggee.reqGetOnUser;

public class AllianceWarsWebViewWithURL extends Activity implements OnClickListener{
	private final int FP = LayoutParams.FILL_PARENT;
	private final int WC = LayoutParams.WRAP_CONTENT;
	private WebView _wv;
	private ImageView _iv;
	/**
	 * These static fields act as launch parameters and persist across instances, so each launch
	 * sees whatever values were last assigned.
	 */
	public static String openURL;
	public static String appID;
	public static String serverURL;
	public static long ownerID;
	public static int randValue;
	public static int postType;
	public static boolean dispCloseBtn;
	public static boolean restartApp;
	private reqGetOnUser _reqGetOnUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		_wv = new WebView(this);
		WebSettings ws = _wv.getSettings();
		// Javascript有効にする.
		ws.setJavaScriptEnabled(true);
		// On a load error for a URL with a query, only the part before the first '?' is reloaded,
		// e.g. page?uid=42 becomes page; errors on URLs without '?' are left alone.
		_wv.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				if (failingUrl.contains("?")){
					view.loadUrl(failingUrl.split("\\?")[0]);
				}
		    }
		    // Pages loaded by POST or by the error retry have no '?', so they get callJavaScript
		    // with ownerID as a quoted string, while the case 0 GET URL carries '?uid=' and does
		    // not.
		    public void onPageFinished(WebView view, String url) {
		    	if(!url.contains("?")){
		    		// POSTしている場合のみ
		    		view.loadUrl("javascript:callJavaScript(\"" + ownerID + "\")");
		    	}
		    }  
		});
		String query = null;
		// A postType other than 0, 1 or 2 loads nothing and leaves the WebView blank. Case 0
		// example: ownerID 42 gives openURL followed by ?uid=42.
		switch(postType){
		case 0:
			query = String.format("?uid=%s", ownerID);
			String openUID_WebView_URL = String.format("%s%s", openURL, query);
			_wv.loadUrl(openUID_WebView_URL);
			break;
		case 1:
			_wv.postUrl(openURL, String.format("owner_id=%d&app_id=%s&rand_value=%d&connection_url=%s", 
					ownerID, appID, randValue, serverURL).getBytes());
			break;
		case 2:
			// Case 2 posts only after the user-id request calls onComplete, so the page stays
			// empty until then; its body is the case 1 body with uid added in front.
			_reqGetOnUser = new reqGetOnUser(){
				@Override
				public void onComplete() {
					_wv.postUrl(openURL, String.format("uid=%s&owner_id=%d&app_id=%s&rand_value=%d&connection_url=%s", 
							_reqGetOnUser.getUId(), ownerID, appID, randValue, serverURL).getBytes());
				}
			};
			_reqGetOnUser.request(this);
			break;
		}
		// The close image is added after the WebView in a FrameLayout, so it is drawn on top of
		// the page.
		if(dispCloseBtn){
			FrameLayout fl = new FrameLayout(this);
			View webCloseLayout = getLayoutInflater().inflate(R.layout.webclose, null);				
			_iv = (ImageView)webCloseLayout.findViewById( R.id.webclose_img );
			_iv.setOnClickListener(this);		
			fl.addView(_wv);
			fl.addView(webCloseLayout);
			setContentView(fl);
		}else{
			setContentView(_wv);
		}
	}

	@Override
	public void onClick(View v) {
		// Without restartApp, finishing just returns to whatever activity lies below; with it, a
		// new main activity is started first.
		if(v == _iv){
			if(restartApp){
				Intent i = new Intent(this, AllianceWarsMainActivity.class);
				startActivity(i);
			}
			finish();
			
		}

	}

	//------------------------------------------------------------------------------
	// 戻るボタン処理
	//------------------------------------------------------------------------------
	public void onBackPressed(){
		// Asks for confirmation instead of leaving at once; the positive button marks
		// AllianceWarsMainActivity for forced exit before finishing, while cancel or a touch
		// outside only dismisses the dialog.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("流線系エンカウンター");
		ad.setMessage("アプリケーションを終了しますか？");
		ad.setPositiveButton("終了", 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					AllianceWarsMainActivity.forceExit = true;
					finish();
				}
			}
		);
		ad.setNegativeButton("キャンセル",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						;
					}
				}
		);
		AlertDialog dialog = ad.create();
		
		// 画面外タッチでキャンセル
		dialog.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	@Override
	protected void onStop() {
		Log.v("[5Rocks]",  "5Rocks::AllianceWarsWebViewWithURL::OnStop:openURL="+AllianceWarsWebViewWithURL.openURL);
		// With AfterWebView timing, the reserved reward flag and serial become the active ones
		// when this page leaves the screen; without a reserved serial, nothing changes beyond
		// logging.
		if(AllianceWarsMainActivity.rewordTiming == AllianceWarsMainActivity.RewordTiming.AfterWebView){
			if(AllianceWarsMainActivity.hasRewordSerial_reserve){
				Log.v("[5Rocks]",  "5Rocks::AllianceWarsWebViewWithURL::OnStop:success:serial:"+AllianceWarsMainActivity.hasRewordSerial_reserve);
				AllianceWarsMainActivity.hasRewordSerial = AllianceWarsMainActivity.hasRewordSerial_reserve;
				AllianceWarsMainActivity.rewordSerial = AllianceWarsMainActivity.rewordSerial_reserve;
			}else{
				Log.v("[5Rocks]",  "5Rocks::AllianceWarsWebViewWithURL::OnStop:failed:serial:"+AllianceWarsMainActivity.hasRewordSerial_reserve);
			}
		}
		
		super.onStop();
	}

}
