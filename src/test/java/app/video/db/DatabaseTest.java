/*
 * Tests the history and resume databases against a Robolectric application context. Real clip
 * files are created in a temporary folder so the history's file-existence check has something to
 * find. The history test covers duplicates, newest-first order, hiding missing files and clearing.
 * The resume test covers the default position and overwriting.
 */
package app.video.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.VideoModel;
import testing.Videos;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> ids(List<VideoModel> videos) {
        return videos.stream().map(VideoModel::getVideoId).collect(Collectors.toList());
    }

    @Test
    public void historyKeepsOneRowPerVideoNewestFirstAndHidesMissingFiles() throws Exception {
        HistoryDatabaseHelper history = new HistoryDatabaseHelper(context);
        File a = Videos.clip(folder.getRoot(), "a.mp4"), b = Videos.clip(folder.getRoot(), "b.mp4");
        VideoModel first = Videos.video(a, "1");
        first.setOrientation(90);
        assertTrue(history.insertRecord(first));
        assertTrue(history.insertRecord(Videos.video(b, "2")));
        // A second insert of id 1 returns false, and the order checked below shows it does not
        // move video 1 to the front.
        assertFalse(history.insertRecord(Videos.video(a, "1")));
        List<VideoModel> records = history.getAllRecords();
        assertEquals(List.of("2", "1"), ids(records));
        // Orientation and path survive the round trip; index 1 is video 1 because the newest
        // record comes first.
        assertEquals(90, records.get(1).getOrientation());
        assertEquals(a.getPath(), records.get(1).getThumbPath());

        // Once b's file is gone, getAllRecords skips it, but hasRecord still finds the row, so the
        // row itself remains.
        assertTrue(b.delete());
        assertEquals(List.of("1"), ids(history.getAllRecords()));
        assertTrue(history.hasRecord("2"));

        history.clearRecords();
        assertTrue(history.getAllRecords().isEmpty());
        assertFalse(history.hasRecord("1"));
    }

    @Test
    public void resumeStoreReadsBackTheLastPositionPerVideo() {
        ResumeDatabaseHelper resume = new ResumeDatabaseHelper(context);
        // An unknown id reads as "0", and updating it fails until saveLastPosition has created the
        // row.
        assertEquals("0", resume.getLastPosition("7"));
        assertFalse(resume.updateLastPosition("7", "5"));
        assertTrue(resume.saveLastPosition("7", "1500"));
        // Saving again for the same id overwrites and still returns true, and ids 7 and 8 keep
        // separate values.
        assertTrue(resume.saveLastPosition("7", "2500"));
        resume.saveLastPosition("8", "10");
        assertEquals("2500", resume.getLastPosition("7"));
        assertEquals("10", resume.getLastPosition("8"));
    }
}
