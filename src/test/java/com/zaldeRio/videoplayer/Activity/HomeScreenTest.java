/*
 * Robolectric tests drive the home screen activity against a temporary folder of clips. They check
 * the folder rows, the intent a folder tap starts for a result, the reload after storage
 * permission is granted, and the history list's order and its reloads. setUp runs before each test
 * and writes three clips in two subfolders, so every test starts with folder One holding one clip
 * and folder Two holding two. The rows helper reads the text shown in each laid-out RecyclerView
 * child. Tests poll it through waitFor rather than asserting once, because the lists fill after
 * setup returns.
 */
package com.zaldeRio.videoplayer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Videos.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldeRio.videoplayer.R;

import java.io.File;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.video.db.HistoryDatabaseHelper;
import app.videos.FolderAdapter;
import app.videos.FolderInfo;
import testing.Videos;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled by setUp in the order a.mp4 (One), b.mp4 (Two), c.mp4 (Two); tests use
     * clips.get(1).getParent() as folder Two's path.
     */
    private final List<File> clips = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Videos.resetSettings();
        clips.add(Videos.clip(new File(folder.getRoot(), "One"), "a.mp4"));
        clips.add(Videos.clip(new File(folder.getRoot(), "Two"), "b.mp4"));
        clips.add(Videos.clip(new File(folder.getRoot(), "Two"), "c.mp4"));
        // Called once, after the three clips exist. The permission test later adds a clip without
        // calling it again and still expects the new folder to appear after the reload.
        Videos.mediaStore(folder.getRoot());
    }

    /**
     * Builds one string per attached child of the list: the text of each view in texts, joined by
     * " | ", for example "Two | 2 Videos". The separator depends on the builder being non-empty,
     * so an empty first text gets no separator before the second. Only children currently laid out
     * are read, so rows scrolled off screen are not counted.
     */
    private static List<String> rows(Activity activity, int list, int... texts) {
        RecyclerView recycler = activity.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : texts) {
                row.append(row.length() == 0 ? "" : " | ").append(((TextView) recycler.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void listsTheFoldersAndOpensOneForResult() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // first load are under way.
        Activity activity = Robolectric.buildActivity(Panther_Main_Video_Activity.class).setup().get();
        // Expects folders in name order, with the count in the singular for one clip and the
        // plural for two.
        assertTrue(waitFor(() -> rows(activity, R.id.rcvFolders, R.id.tvFolderName, R.id.tvVideosCount)
                .equals(List.of("One | 1 Video", "Two | 2 Videos"))));

        ((RecyclerView) activity.findViewById(R.id.rcvFolders)).getChildAt(1).performClick();
        // The tap on child 1 (folder Two) must start the video list for a result rather than with
        // a plain start.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Panther_Video_List_Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1002, started.requestCode);
        // FolderPath is the folder's parent-relative path with a trailing slash, while FolderName
        // is the bare directory name.
        assertEquals(clips.get(1).getParent() + "/", started.intent.getStringExtra("FolderPath"));
        assertEquals("Two", started.intent.getStringExtra("FolderName"));

        // A hand-built FolderInfo for the storage root, named "0", checks that the adapter shows
        // "Internal Memory" in place of that name. It is bound through a fresh adapter with null
        // as its third argument.
        FolderInfo storageRoot = new FolderInfo();
        storageRoot.setName("0");
        storageRoot.setPath("/storage/emulated/0/");
        FolderAdapter adapter = new FolderAdapter(context, new ArrayList<>(List.of(storageRoot)), null);
        // Inflates row view type 0 into a throwaway FrameLayout parent, then binds position 0.
        FolderAdapter.FolderViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Internal Memory", ((TextView) holder.itemView.findViewById(R.id.tvFolderName)).getText().toString());
    }

    @Test
    public void grantingStorageReloadsTheFolders() throws Exception {
        Activity activity = Robolectric.buildActivity(Panther_Main_Video_Activity.class).setup().get();
        // Waits for the first load so the permission request it leaves is the one read next.
        assertTrue(waitFor(() -> rows(activity, R.id.rcvFolders, R.id.tvFolderName).size() == 2));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Read and write storage must be requested together, in that order.
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(request.requestedPermissions));

        // Folder Three is written before the grant, so it can only appear if the grant result
        // triggers a new load.
        Videos.clip(new File(folder.getRoot(), "Three"), "d.mp4");
        // Granting in the shadow first makes permission checks made during the callback see the
        // permissions as granted.
        shadowOf(context).grantPermissions(request.requestedPermissions);
        // One grant entry per requested permission, in the same order.
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertTrue(waitFor(() -> rows(activity, R.id.rcvFolders, R.id.tvFolderName).contains("Three")));
    }

    @Test
    public void historyShowsNewestFirstReloadsOnReturnAndPlays() throws Exception {
        // The record is inserted before the activity is built, so the first history load contains
        // it.
        HistoryDatabaseHelper history = new HistoryDatabaseHelper(context);
        history.insertRecord(Videos.video(clips.get(0), "1"));
        ActivityController<Panther_Main_Video_Activity> controller = Robolectric.buildActivity(Panther_Main_Video_Activity.class).setup();
        Activity activity = controller.get();
        assertTrue(waitFor(() -> rows(activity, R.id.rcvHistory, R.id.tvVideoDuration).equals(List.of("00:30"))));

        ((RecyclerView) activity.findViewById(R.id.rcvFolders)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult folderList = shadowOf(activity).getNextStartedActivityForResult();
        // Inserted after the folder list was started, but before its result arrives, so a second
        // row appears only if returning reloads the history.
        history.insertRecord(Videos.video(clips.get(1), "2"));
        // Delivers RESULT_OK with no data for the folder list's request, as if the user came back
        // from it.
        shadowOf(activity).receiveResult(folderList.intent, Activity.RESULT_OK, null);
        RecyclerView historyList = activity.findViewById(R.id.rcvHistory);
        assertTrue(waitFor(() -> historyList.getChildCount() == 2));

        // Newest first puts record "2" at index 0, so child 1 is the older record "1". The player
        // is expected to get position 1 and the list ordered 2, 1.
        historyList.getChildAt(1).performClick();
        ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Panther_Play_Video_Activity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(1002, player.requestCode);
        assertEquals(1, player.intent.getIntExtra("position", -1));
        List<?> videos = (List<?>) player.intent.getBundleExtra("Bundle").getSerializable("videos");
        assertEquals("2", ((model.VideoModel) videos.get(0)).getVideoId());
        assertEquals("1", ((model.VideoModel) videos.get(1)).getVideoId());

        // A third record is added just before the rotation, so a count of 3 shows the history was
        // reloaded by the configuration change.
        history.insertRecord(Videos.video(clips.get(2), "3"));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates the activity unless its manifest declares that it handles the
        // change. The identity check below expects the same instance, so the reload must come from
        // the activity's own handling.
        controller.configurationChange(landscape);
        assertTrue(waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.rcvHistory)).getChildCount() == 3));
        assertTrue(controller.get() == activity);
    }
}
