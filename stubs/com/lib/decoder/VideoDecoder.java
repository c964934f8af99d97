/*
 * Stands in for the device SDK's Java-decoding video view (com.lib.decoder.VideoDecoder), the
 * surface that decodes video with Android's hardware decoder (the "hard decoding" setting). The
 * decoder is not rebuilt: it is a plain SurfaceView that the media calls are handed as window.
 */
package com.lib.decoder;

import android.content.Context;
import android.view.SurfaceView;

public class VideoDecoder extends SurfaceView {
    public VideoDecoder(Context context) {
        super(context);
    }
}
