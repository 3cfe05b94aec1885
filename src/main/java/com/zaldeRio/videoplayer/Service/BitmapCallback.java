/*
 * Delivers a loaded bitmap; VideoMusicPlayInBg passes one to FormatUtils.loadThumbnail.
 */
package com.zaldeRio.videoplayer.Service;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
