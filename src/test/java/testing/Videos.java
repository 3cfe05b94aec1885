package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import model.VideoModel;

/** Test data: copies of a 30 s, 64x64 H.264 clip, and the models that point at them. */
public final class Videos {
    private Videos() {
    }

    /** Copies the test clip into dir under name. */
    public static File clip(File dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (InputStream in = Videos.class.getResourceAsStream("clip.mp4")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /** A model of file as the media store fills it, under id. */
    public static VideoModel video(File file, String id) {
        VideoModel video = new VideoModel();
        video.setVideoId(id);
        video.setFolderName(file.getParentFile().getName());
        video.setThumbPath(file.getPath());
        video.setVideoUri(file.getPath());
        video.setDisplayName(file.getName());
        video.setTitle(file.getName());
        video.setSize(String.valueOf(file.length()));
        video.setDuration("30000");
        video.setDateModification(String.valueOf(file.lastModified() / 1000));
        video.setResolution("64x64");
        video.setOrientation(0);
        return video;
    }

    /** Registers the media store stand-in over root, as the phone's media store. */
    public static void mediaStore(File root) {
        System.setProperty(mediastore.MediaStoreProvider.ROOT_PROPERTY, root.getPath());
        org.robolectric.Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
    }

    /** Drops the settings singleton, which would keep the preferences of an earlier test's app. */
    public static void resetSettings() throws Exception {
        java.lang.reflect.Field instance = settings.AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Whether player was released: its playback thread ends then. */
    public static boolean released(com.google.android.exoplayer2.Player player) throws InterruptedException {
        Thread thread = ((com.google.android.exoplayer2.ExoPlayer) player).getPlaybackLooper().getThread();
        return waitFor(() -> !thread.isAlive());
    }

    /** Runs the main looper in small slices of fake time until condition holds or 10 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(5);
        }
        return true;
    }
}
