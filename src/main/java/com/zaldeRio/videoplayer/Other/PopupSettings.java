package com.zaldeRio.videoplayer.Other;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Settings of the popup player.
 */
public class PopupSettings {
    /**
     * 0: the popup takes the full width; 1: three quarters of it.
     */
    public static int screenMode = 0;

    /**
     * Asks for the storage permissions, which the video folders and Delete need, when reading is
     * not granted.
     */
    public static void requestStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }
}
