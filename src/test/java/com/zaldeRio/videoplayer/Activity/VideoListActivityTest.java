/*
 * Robolectric tests for the folder's video list, opened with the FolderPath and FolderName extras
 * the home screen sends. setUp writes a, b and c into Movies with different modification times,
 * and writes d into a subfolder, Movies/Sub. open builds the activity and, when given a path,
 * polls until the adapter is set and the expected number of rows is laid out. names and row read
 * those rows back. Tests cover sort order, row fields, the header, what a tap starts, delete, and
 * the result that back returns.
 */
package com.zaldeRio.videoplayer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Videos.waitFor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldeRio.videoplayer.Other.FormatUtils;
import com.zaldeRio.videoplayer.R;
import com.zaldeRio.videoplayer.Service.BackgroundService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import model.VideoModel;
import testing.Videos;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    private File movies;

    @Before
    public void setUp() throws Exception {
        Videos.resetSettings();
        movies = new File(folder.getRoot(), "Movies");
        // Times in seconds, scaled to the milliseconds setLastModified takes. The default order
        // expected is newest first: b (3000), c (2000), a (1000).
        long[] added = {1000, 3000, 2000};
        String[] names = {"a.mp4", "b.mp4", "c.mp4"};
        for (int i = 0; i < names.length; i++) {
            Videos.clip(movies, names[i]).setLastModified(added[i] * 1000);
        }
        // Every Movies list is expected to have three rows, so d in the subfolder must not be
        // listed with them.
        Videos.clip(new File(movies, "Sub"), "d.mp4");
        Videos.mediaStore(folder.getRoot());
    }

    /** Opens the list as the home screen does, and waits for its rows. */
    private Activity open(String path, String name, int rows) throws Exception {
        Intent intent = new Intent(context, Panther_Video_List_Activity.class);
        // With no path, the extras and the row wait are both skipped, because that activity is
        // expected to toast and finish.
        if (path != null) {
            intent.putExtra("FolderPath", path).putExtra("FolderName", name);
        }
        Activity activity = Robolectric.buildActivity(Panther_Video_List_Activity.class, intent).setup().get();
        if (path != null) {
            RecyclerView list = activity.findViewById(R.id.rcvVideos);
            // The adapter check keeps a zero-row wait from passing before any list exists, since
            // an empty RecyclerView also has no children.
            assertTrue(waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows));
        }
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> names(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rcvVideos);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tvVideoName));
        }
        return names;
    }

    private static View row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.rcvVideos)).getChildAt(position);
    }

    @Test
    public void showsTheFolderVideosInTheSavedOrder() throws Exception {
        Activity activity = open(movies.getPath() + "/", "Movies", 3);
        assertEquals(List.of("b.mp4", "c.mp4", "a.mp4"), names(activity));
        assertEquals("Movies", text(activity.getWindow().getDecorView(), R.id.tvFolderName));
        View first = row(activity, 0);
        assertEquals("00:30", text(first, R.id.tvVideoDuration));
        assertEquals(FormatUtils.formatSize(new File(movies, "b.mp4").length()), text(first, R.id.tvSize));
        // formatDate is given b's time in seconds, 3000, not the millisecond value stored on the
        // file.
        assertEquals(FormatUtils.formatDate(3000), text(first, R.id.tvCreationDate));
        assertEquals(View.GONE, activity.findViewById(R.id.cv_native_ad2).getVisibility());

        // Title ascending is written straight into the preference file, and the settings are then
        // reset. The next list is expected in name order, so the stored sort keys take effect.
        context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit()
                .putString("videoSortColumn", "title").putString("videoSortOrder", "ASC").commit();
        Videos.resetSettings();
        assertEquals(List.of("a.mp4", "b.mp4", "c.mp4"), names(open(movies.getPath() + "/", "Movies", 3)));

        // The storage root shows no rows and is headed "Internal Memory" instead of its name, "0".
        assertEquals("Internal Memory", text(open("/storage/emulated/0/", "0", 0).getWindow().getDecorView(), R.id.tvFolderName));
        Activity missing = open(null, null, 0);
        assertEquals("Failed to get Videos", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    /**
     * Request code 1001 and the whole three-video list must come with the tapped position.
     */
    private void assertPlayerStarted(Activity activity, int position) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Panther_Play_Video_Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1001, started.requestCode);
        assertEquals(position, started.intent.getIntExtra("position", -1));
        assertEquals(3, ((List<?>) started.intent.getBundleExtra("Bundle").getSerializable("videos")).size());
    }

    @Test
    public void aTapPlaysTheVideoWithOrWithoutANetworkOrHandsItToThePopup() throws Exception {
        Activity activity = open(movies.getPath() + "/", "Movies", 3);
        row(activity, 1).performClick();
        // With a network, the tap first shows a dialog, which closes once the main looper idles,
        // before the player starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertPlayerStarted(activity, 1);

        // With no active network, a tap must still start the player directly.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(activity, 2).performClick();
        assertPlayerStarted(activity, 2);

        // Faking a running BackgroundService makes a tap hand the tapped video, b.mp4 at row 0, to
        // that service.
        ActivityManager.RunningServiceInfo popup = new ActivityManager.RunningServiceInfo();
        popup.service = new ComponentName(context, BackgroundService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(popup));
        row(activity, 0).performClick();
        Intent service = shadowOf(context).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
        assertEquals("b.mp4", ((VideoModel) service.getBundleExtra("Bundle").getSerializable("videoModel")).getDisplayName());
    }

    @Test
    public void deleteInTheSheetRemovesTheVideoAndBackReportsOk() throws Exception {
        Activity activity = open(movies.getPath() + "/", "Movies", 3);
        // Row 1 is c.mp4. Deleting it from the sheet removes the file at once.
        row(activity, 1).findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        assertFalse(new File(movies, "c.mp4").exists());
        // Four seconds later the list still has three rows. Capturing AsyncTask work then holds
        // the reload, so the next second shows an empty list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(3, names(activity).size());
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While the folder loads, the list shows none of the rows it dropped.
        assertTrue(waitFor(() -> names(activity).isEmpty()));
        // Running the captured loads fills the list with the two remaining videos, in the same
        // newest-first order.
        loads.forEach(Runnable::run);
        assertTrue(waitFor(() -> names(activity).equals(List.of("b.mp4", "a.mp4"))));

        // The back button finishes the screen and reports RESULT_OK to the caller.
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
