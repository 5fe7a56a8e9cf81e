/*
 * Sets up a translucent OpenGL ES 2 surface that uses ltAplGLChooser for its config and
 * ltAplRenderer for drawing, and passes the native pointer through to that renderer.
 */
package jp.co.valtavel;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class ltAplView extends GLSurfaceView {

    public ltAplView(Context context) {
        super(context);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // The client version and config chooser are set before setRenderer, since GLSurfaceView
        // rejects both once a renderer is set.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new ltAplGLChooser());
        mRenderer = new ltAplRenderer();
        setRenderer(mRenderer);
    }
    private ltAplRenderer mRenderer = null;
    public void setAplPointer(final long in_apl)
    {
        mRenderer.setAplPointer(in_apl);
    }
}
