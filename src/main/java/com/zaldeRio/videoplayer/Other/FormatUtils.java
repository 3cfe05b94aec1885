package com.zaldeRio.videoplayer.Other;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zaldeRio.videoplayer.Service.BitmapCallback;

import java.io.File;
import java.util.Locale;

import app.video.db.ResumeDatabaseHelper;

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

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a frame of the video off the main thread and hands it to the callback on the main
     * thread, once; null when no frame can be read.
     */
    public static void loadThumbnail(Context context, Uri uri, BitmapCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                frame = retriever.getFrameAtTime();
                retriever.release();
            } catch (Exception e) {
                // No readable frame: the callback gets null.
            }
            Bitmap thumbnail = frame;
            mainHandler.post(() -> callback.onBitmapLoaded(thumbnail));
        }).start();
    }

    /**
     * "mm:ss", or "h:mm:ss" from an hour up.
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Stores the position under the video's id, where the resume question reads it.
     */
    public static void saveResumePosition(Context context, long position, String videoId) {
        new ResumeDatabaseHelper(context).saveLastPosition(videoId, String.valueOf(position));
    }
}
