/*
 * Stands in for the device SDK's OpenGL ES 2.0 video view (com.video.opengl.GLSurfaceView20), the
 * surface the SDK draws its software-decoded video into (the default "soft decoding" setting). The
 * renderer is not rebuilt: it is a plain SurfaceView that the media calls are handed as window.
 */
package com.video.opengl;

import android.content.Context;
import android.view.SurfaceView;

public class GLSurfaceView20 extends SurfaceView {
    public GLSurfaceView20(Context context) {
        super(context);
    }
}
