/*
 * Forwards each GLSurfaceView renderer callback to a static native function, passing the stored
 * native pointer; the GL object, config and surface size are not passed on.
 */
package jp.co.valtavel;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ltAplRenderer implements GLSurfaceView.Renderer {
    /**
     * Stays 0 until setAplPointer is called, so any native call made before then receives 0.
     */
    private long mAplPointer = 0;
    public void onDrawFrame(GL10 gl) {
        ltAplRenderer.onDraw(mAplPointer);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        ltAplRenderer.onRendererChanged(mAplPointer);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ltAplRenderer.onRendererCreated(mAplPointer);
    }

    public void setAplPointer(final long in_apl)
    {
        mAplPointer = in_apl;
    }

    public static native void onDraw(final long in_apl);
    public static native void onRendererChanged(final long in_apl);
    public static native void onRendererCreated(final long in_apl);
}
