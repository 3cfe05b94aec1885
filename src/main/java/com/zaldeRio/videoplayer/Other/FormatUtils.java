package com.zaldeRio.videoplayer.Other;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.zaldeRio.videoplayer.Service.BitmapCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.video.db.ResumeDatabaseHelper;
import model.VideoModel;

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

    /**
     * The media store's videos directly in folderPath (a path ending in "/"), in the given order.
     */
    public static ArrayList<VideoModel> getFolderVideos(Context context, String folderPath, String sortColumn, String sortOrder) {
        ArrayList<VideoModel> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.ORIENTATION};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Media.DATA + " LIKE ? AND " + MediaStore.Video.Media.DATA + " NOT LIKE ?",
                new String[]{folderPath + "%", folderPath + "%/%"}, sortColumn + " " + sortOrder)) {
            while (cursor.moveToNext()) {
                VideoModel video = new VideoModel();
                video.setVideoId(text(cursor, 0, ""));
                video.setThumbPath(text(cursor, 1, ""));
                video.setVideoUri(text(cursor, 1, ""));
                video.setFolderName(text(cursor, 2, ""));
                video.setDisplayName(text(cursor, 3, ""));
                video.setSize(text(cursor, 4, "0"));
                video.setDuration(text(cursor, 5, "0"));
                video.setDateModification(text(cursor, 6, "0"));
                video.setTitle(text(cursor, 7, ""));
                video.setResolution(text(cursor, 8, ""));
                video.setOrientation(cursor.getInt(9));
                videos.add(video);
            }
        }
        return videos;
    }

    private static String text(Cursor cursor, int column, String empty) {
        String value = cursor.getString(column);
        return value == null ? empty : value;
    }

    /**
     * "512 B", "3.4 KB", "12.0 MB", "1.5 GB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * A media store date, in seconds, as "dd MMM yyyy".
     */
    public static String formatDate(long seconds) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(seconds * 1000));
    }
}
