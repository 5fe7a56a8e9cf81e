// Stand-in for the engine host (the native part of NativeActivity), registered in
// src/test/resources/robolectric.properties.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test-only shadow: NativeActivity.onCreate casts getClassLoader() to dalvik BaseDexClassLoader
 * (ClassCastException under Robolectric) and then calls native loadNativeCode. Skip all that and
 * just run Activity.onCreate so subclasses can start. Other NativeActivity natives are no-ops.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivityStub extends ShadowActivity {
  @RealObject private NativeActivity realNativeActivity;

  @Implementation
  protected void onCreate(Bundle savedInstanceState) {
    // Only Activity.onCreate runs here; unlike NativeActivity, no native library is loaded and its
    // ANativeActivity_onCreate entry point is never called.
    reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
  }

  @ForType(Activity.class)
  interface ActivityReflector {
    @Direct
    void onCreate(Bundle savedInstanceState);
  }
}
