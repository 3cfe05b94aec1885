/*
 * Resolves the app's launcher activity by querying a MAIN/LAUNCHER intent against the package and
 * starts it over a media store rooted at the chosen folder. It then lets the main looper run so
 * the lists can load, prints the rows the home screen shows, and saves the whole window as a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldeRio.videoplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import testing.Videos;

/**
 * Starts the app as a phone does (README): the launcher activity from the manifest, over the media
 * store stand-in scanning -Dvideos=DIR; prints what the home screen lists and draws it to
 * -Dscreen=FILE (target/home.png). It is not a test: its name matches no surefire pattern.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Without -Dvideos the current directory is scanned.
        Videos.mediaStore(new File(System.getProperty("videos", ".")).getAbsoluteFile());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws when the package declares no launcher activity.
        ResolveInfo home = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Naming the class makes the intent explicit, matching the activity Robolectric is asked
        // to build.
        launcher.setClassName(home.activityInfo.packageName, home.activityInfo.name);
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(Class.forName(home.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // A hundred slices of 10 ms of fake time, with 5 ms of real sleep each, give background
        // loading a chance to post its results to the main thread.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }

        RecyclerView folders = activity.findViewById(R.id.rcvFolders);
        // getChildCount counts only the rows that are laid out, so rows scrolled out of view are
        // not printed.
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            System.out.println("folder: " + ((TextView) row.findViewById(R.id.tvFolderName)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.tvVideosCount)).getText());
        }
        RecyclerView history = activity.findViewById(R.id.rcvHistory);
        for (int i = 0; i < history.getChildCount(); i++) {
            System.out.println("history: " + ((TextView) history.getChildAt(i).findViewById(R.id.tvVideoDuration)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view was never laid out and has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screen", "target/home.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }
}
