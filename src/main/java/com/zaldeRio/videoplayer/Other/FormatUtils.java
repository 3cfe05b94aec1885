package com.zaldeRio.videoplayer.Other;

import android.content.Context;

import java.io.File;

/**
 * Helpers shared by the screens, services and databases.
 */
public class FormatUtils {

    /**
     * True when the video file at this path still exists.
     */
    public static boolean isAvailable(Context context, String path) {
        return new File(path).exists();
    }
}
