/*
 * Keeps the app's settings in one SharedPreferences file, behind a single shared instance that
 * caches most of them in fields. The constructor loads every cached value once. Each setter
 * updates its field and writes the value back with apply, so a read after a set sees the new value
 * at once while the disk write finishes in the background. The repeat and lock flags have no
 * cached field and go straight to the file.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.MediaStore;

/**
 * The app's settings, kept in SharedPreferences; one instance for the whole app.
 */
public class AppSettings {
    private static AppSettings instance;
    private final SharedPreferences preferences;
    private float playbackSpeed;
    private float brightness;
    private boolean nightMode;
    private int savedVolume;
    private String videoSortColumn;
    private String videoSortOrder;

    private AppSettings(Context context) {
        this.preferences = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        load();
    }

    /**
     * synchronized so that two first calls cannot build two instances; only the application
     * context is kept, so the singleton holds no activity.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads every stored value; a brightness of -1 leaves the window as the system has it.
     */
    public void load() {
        playbackSpeed = preferences.getFloat("playbackSpeed", 1.0f);
        brightness = preferences.getFloat("brightness", -1f);
        nightMode = preferences.getBoolean("nightMode", false);
        // With nothing stored, the saved volume reads as 0.
        savedVolume = preferences.getInt("savedVolume", 0);
        // By default the list sorts newest-added first; the column and order go straight into the
        // ORDER BY that getFolderVideos builds.
        videoSortColumn = preferences.getString("videoSortColumn", MediaStore.Video.Media.DATE_ADDED);
        videoSortOrder = preferences.getString("videoSortOrder", "DESC");
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        preferences.edit().putFloat("playbackSpeed", playbackSpeed).apply();
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        preferences.edit().putFloat("brightness", brightness).apply();
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        preferences.edit().putBoolean("nightMode", nightMode).apply();
    }

    /**
     * Opens the same "AppSettings" file through the given context instead of the cached field, so
     * the flag is read fresh on every call.
     */
    public boolean isRepeatOne(Context context) {
        return context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getBoolean("repeatOne", false);
    }

    public void setRepeatOne(Context context, boolean repeatOne) {
        context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit().putBoolean("repeatOne", repeatOne).apply();
    }

    public int getSavedVolume() {
        return savedVolume;
    }

    public void setSavedVolume(int savedVolume) {
        this.savedVolume = savedVolume;
        preferences.edit().putInt("savedVolume", savedVolume).apply();
    }

    /**
     * Written straight to the file; no field caches this flag.
     */
    public void setControlsLocked(boolean controlsLocked) {
        preferences.edit().putBoolean("controlsLocked", controlsLocked).apply();
    }

    /**
     * The media store column that orders the video list.
     */
    public String getVideoSortColumn() {
        return videoSortColumn;
    }

    /**
     * "ASC" or "DESC".
     */
    public String getVideoSortOrder() {
        return videoSortOrder;
    }
}
