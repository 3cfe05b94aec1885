/*
 * Robolectric tests drive the video player activity, opened with the same extras the video list
 * sends: a Bundle holding the serialized list under "videos", plus an int "position". setUp clears
 * ExoPlayer's decoder cache, resets settings and builds two VideoModels for a.mp4 and b.mp4, whose
 * ids are their file names. launch builds the activity through setup, start returns the activity,
 * and open also polls until the player reaches STATE_READY, so controls act on a prepared player.
 * Tests tap controls and then check the player, views, dialogs, started services, and what the
 * history, resume and settings stores hold.
 */
package com.zaldeRio.videoplayer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Videos.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zaldeRio.videoplayer.R;
import com.zaldeRio.videoplayer.Service.BackgroundService;
import com.zaldeRio.videoplayer.Service.VideoMusicPlayInBg;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.video.db.HistoryDatabaseHelper;
import app.video.db.ResumeDatabaseHelper;
import dialogs.OptionsDialog;
import model.VideoModel;
import settings.AppSettings;
import testing.Videos;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The tests expect each model's thumb path to equal the path of the URI the player plays.
     * Tests that need a third clip add it before launching, because launch serializes the list as
     * it stands.
     */
    private final ArrayList<VideoModel> videos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Cleared before each test so that decoder lookups cached by an earlier test in the same
        // process are made again.
        MediaCodecUtil.clearDecoderInfoCache();
        Videos.resetSettings();
        for (String name : List.of("a.mp4", "b.mp4")) {
            // The second argument becomes the video id, which is why history and resume lookups
            // use "a.mp4" and "b.mp4".
            videos.add(Videos.video(Videos.clip(folder.getRoot(), name), name));
        }
    }

    /** Opens the player as the video list does. */
    private ActivityController<Panther_Play_Video_Activity> launch(int position) {
        Intent intent = new Intent(context, Panther_Play_Video_Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("videos", videos);
        intent.putExtra("Bundle", bundle).putExtra("position", position);
        // setup() creates, starts and resumes the activity and makes it visible, which is what
        // begins loading the chosen video.
        return Robolectric.buildActivity(Panther_Play_Video_Activity.class, intent).setup();
    }

    private Panther_Play_Video_Activity start(int position) {
        return launch(position).get();
    }

    /** Opens the player and waits until it is ready. */
    private Panther_Play_Video_Activity open(int position) throws Exception {
        Panther_Play_Video_Activity player = start(position);
        // Preparing the media finishes after setup returns, so the test polls rather than checking
        // once.
        assertTrue(waitFor(() -> player.player.getPlaybackState() == Player.STATE_READY));
        return player;
    }

    private static String playing(Panther_Play_Video_Activity activity) {
        // Reads the URI path of the current media item, for comparison with the expected model's
        // thumb path.
        return activity.player.getCurrentMediaItem().playbackProperties.uri.getPath();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void opensTheTappedVideoAndRecordsItInHistory() throws Exception {
        // Position 1 must play b.mp4 at once, show its name as the title, and leave exactly one
        // history row with its id.
        Panther_Play_Video_Activity activity = open(1);
        assertEquals(videos.get(1).getThumbPath(), playing(activity));
        assertTrue(activity.player.getPlayWhenReady());
        assertEquals("b.mp4", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        List<VideoModel> history = new HistoryDatabaseHelper(context).getAllRecords();
        assertEquals(1, history.size());
        assertEquals("b.mp4", history.get(0).getVideoId());
    }

    @Test
    public void backSavesThePositionUnlessLocked() throws Exception {
        Panther_Play_Video_Activity activity = open(0);
        // Pausing first keeps the position at the seek target instead of letting it advance before
        // back saves it.
        click(activity, R.id.pause);
        assertFalse(activity.player.getPlayWhenReady());
        activity.player.seekTo(4000);

        // While locked, the bottom controls are hidden and back is ignored, so the activity is not
        // finishing.
        click(activity, R.id.lock);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_control).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        click(activity, R.id.unlock);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_control).getVisibility());

        // The back button finishes with RESULT_OK and stores the position as the string "4000"
        // under the video's id.
        click(activity, R.id.back);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("4000", new ResumeDatabaseHelper(context).getLastPosition("a.mp4"));
    }

    @Test
    public void nextAsksToResumeASavedVideoAndClosesPastTheLast() throws Exception {
        videos.add(Videos.video(Videos.clip(folder.getRoot(), "c.mp4"), "c.mp4"));
        // b.mp4 gets a saved position of 7000 ms before the player opens, so moving to it should
        // ask whether to resume.
        new ResumeDatabaseHelper(context).saveLastPosition("b.mp4", "7000");
        Panther_Play_Video_Activity activity = open(0);
        click(activity, R.id.next);
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        assertEquals("b.mp4", ((TextView) question.findViewById(R.id.tvVideoName)).getText().toString());
        // Resume must close the dialog and start b at or past 7000 ms.
        question.findViewById(R.id.btnResume).performClick();
        assertFalse(question.isShowing());
        assertTrue(waitFor(() -> activity.player.getPlaybackState() == Player.STATE_READY));
        assertEquals(videos.get(1).getThumbPath(), playing(activity));
        assertTrue(activity.player.getCurrentPosition() >= 7000);
        assertEquals("b.mp4", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // A pick from the strip starts at the beginning, not at b's resumed position.
        click(activity, R.id.ivListVideos);
        RecyclerView strip = activity.findViewById(R.id.rcvVideos);
        // The strip lists all three videos, including the c.mp4 added for this test.
        assertTrue(waitFor(() -> strip.getChildCount() == 3));
        strip.getChildAt(2).performClick();
        assertTrue(waitFor(() -> activity.player.getPlaybackState() == Player.STATE_READY));
        assertTrue(activity.player.getCurrentPosition() < 1000);
        // c is the last item, so next past it finishes the activity instead of wrapping around.
        click(activity, R.id.next);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextAfterASeekPlaysTheFollowingVideo() throws Exception {
        videos.add(Videos.video(Videos.clip(folder.getRoot(), "c.mp4"), "c.mp4"));
        Panther_Play_Video_Activity activity = open(1);
        // Fast-forward moves b away from the start before leaving it. The resume check below
        // depends on that move.
        click(activity, R.id.exo_ffwd);
        // next replaces the player instance, so the old one is kept to check that it was released.
        // The assertions after it re-read activity.player.
        Player old = activity.player;
        click(activity, R.id.next);
        assertTrue(Videos.released(old));
        assertTrue(waitFor(() -> activity.player.getPlaybackState() == Player.STATE_READY));
        assertEquals(videos.get(2).getThumbPath(), playing(activity));
        ResumeDatabaseHelper resume = new ResumeDatabaseHelper(context);
        // Leaving b after a seek stored a resume entry for it. a was never opened in this test and
        // has none.
        assertTrue(resume.hasVideoId("b.mp4"));
        assertFalse(resume.hasVideoId("a.mp4"));
    }

    @Test
    public void speedStepsStayWithinTheirRangeAndAreSaved() throws Exception {
        Panther_Play_Video_Activity activity = open(0);
        // The speed dialog shows percent. The asserted values trace as 100, then up to 110, then
        // two steps down to 95, so a step is not always 10.
        click(activity, R.id.pspeed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView speed = dialog.findViewById(R.id.dspeed);
        assertEquals("100", speed.getText().toString());
        dialog.findViewById(R.id.sup).performClick();
        assertEquals("110", speed.getText().toString());
        dialog.findViewById(R.id.sdown).performClick();
        dialog.findViewById(R.id.sdown).performClick();
        assertEquals("95", speed.getText().toString());
        // Twenty more steps down overshoot the floor, and the value clamps at 25, which the player
        // applies as 0.25x.
        for (int i = 0; i < 20; i++) {
            dialog.findViewById(R.id.sdown).performClick();
        }
        assertEquals("25", speed.getText().toString());
        assertEquals(0.25f, activity.player.getPlaybackParameters().speed, 0.001f);
        // Fifty steps up clamp at 400. The speed button then reads "4.0X", and the settings store
        // 4.0.
        for (int i = 0; i < 50; i++) {
            dialog.findViewById(R.id.sup).performClick();
        }
        assertEquals("400", speed.getText().toString());
        assertEquals("4.0X", ((TextView) activity.findViewById(R.id.pspeed)).getText().toString());
        assertEquals(4.0f, AppSettings.getInstance(context).getPlaybackSpeed(), 0.001f);
    }

    @Test
    public void cropRepeatOneAndMuteButtons() throws Exception {
        Panther_Play_Video_Activity activity = open(0);
        PlayerView playerView = activity.findViewById(R.id.player_view);
        // Starting from the default mode, each crop tap moves to the next mode in this cycle:
        // fill, zoom, then fit.
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT};
        for (int mode : modes) {
            click(activity, R.id.exo_crop);
            assertEquals(mode, playerView.getResizeMode());
        }

        // Repeat-one makes next and prev unclickable and is saved. A second tap turns repeat off
        // and makes next clickable again.
        click(activity, R.id.repeat);
        assertEquals(Player.REPEAT_MODE_ONE, activity.player.getRepeatMode());
        assertFalse(activity.findViewById(R.id.next).isClickable());
        assertFalse(activity.findViewById(R.id.prev).isClickable());
        assertTrue(AppSettings.getInstance(context).isRepeatOne(context));
        click(activity, R.id.repeat);
        assertEquals(Player.REPEAT_MODE_OFF, activity.player.getRepeatMode());
        assertTrue(activity.findViewById(R.id.next).isClickable());
        assertFalse(AppSettings.getInstance(context).isRepeatOne(context));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Music volume is 9, but the saved volume is 5. Mute drops it to 0, and unmute restores
        // the saved 5, not the earlier 9.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        AppSettings.getInstance(context).setSavedVolume(5);
        click(activity, R.id.ivMute);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(activity, R.id.ivMute);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        click(activity, R.id.equalizer);
        // The equalizer fragment, tagged "eq", is only visible after the main looper runs its
        // pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("eq").isVisible());
    }

    /**
     * Every event shares downTime 0 and metaState 0, and only the event time, action and position
     * change.
     */
    private static void touch(View view, long time, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    @Test
    public void swipesSeekAndSetTheVolumeAndDoubleTapsSkip() throws Exception {
        Panther_Play_Video_Activity activity = open(0);
        // Paused at 0, so the swipe's seek is measured from the start and playback does not move
        // it further.
        click(activity, R.id.pause);
        activity.player.seekTo(0);
        PlayerView view = activity.findViewById(R.id.player_view);
        float width = view.getWidth(), middle = view.getHeight() / 2f;

        // A horizontal drag across half the view's width at mid-height.
        touch(view, 0, MotionEvent.ACTION_DOWN, width * 0.25f, middle);
        touch(view, 100, MotionEvent.ACTION_MOVE, width * 0.75f, middle);
        // Half the width forward from the start moves half the duration (under 50 s).
        assertEquals(activity.player.getDuration() / 2, activity.player.getCurrentPosition(), 1);
        // The label shows the size of the jump. Half of the 00:30 duration the other screens show
        // is 15 s, hence "+15s".
        assertEquals("+15s", ((TextView) activity.findViewById(R.id.app_video_fastForward)).getText().toString());
        touch(view, 150, MotionEvent.ACTION_UP, width * 0.75f, middle);
        // Lifting the finger hides the seek indicator box.
        assertEquals(View.GONE, activity.findViewById(R.id.app_video_fastForward_box).getVisibility());

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // A drag on the right half, upward from 70% to 30% of the height, is 40% of the height. It
        // raises the volume by 40% of the stream maximum, truncated: if the maximum were 15, 5 + 6
        // = 11.
        float height = view.getHeight();
        touch(view, 1000, MotionEvent.ACTION_DOWN, width * 0.75f, height * 0.7f);
        touch(view, 1100, MotionEvent.ACTION_MOVE, width * 0.75f, height * 0.3f);
        int expected = 5 + (int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.4f);
        assertEquals(expected, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The swipe also saves the new volume in the settings.
        assertEquals(expected, AppSettings.getInstance(context).getSavedVolume());
        touch(view, 1150, MotionEvent.ACTION_UP, width * 0.75f, height * 0.3f);

        long position = activity.player.getCurrentPosition();
        // Downs at 2000 and 2100 (time % 100 == 0) and ups at 2050 and 2150 make two taps 100 ms
        // apart on the right half. That counts as a double tap, which must move the position
        // forward.
        for (long time : new long[]{2000, 2050, 2100, 2150}) {
            touch(view, time, time % 100 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, width * 0.75f, middle);
        }
        assertTrue(activity.player.getCurrentPosition() > position);
    }

    /**
     * Depth-first search that checks a ViewGroup's children, in order, before the view itself. It
     * returns the first ListView found, or null when there is none.
     */
    private static ListView list(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** Taps the row of the more button's popup menu (0: sleep timer, 1: other options). */
    private static void menuItem(Activity activity, int row) throws Exception {
        // The popup opens in a window of its own, so its list is found in the newest view held by
        // the window manager shadow, not in the activity.
        click(activity, R.id.ivMore);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        ListView menu = list(windows.getViews().get(windows.getViews().size() - 1));
        assertTrue(waitFor(() -> menu.getChildCount() == 2));
        // performItemClick is given the row view, its position and its adapter id, the same
        // arguments a real tap passes to the item listener.
        menu.performItemClick(menu.getChildAt(row), row, menu.getItemIdAtPosition(row));
    }

    @Test
    public void playlistStripPlaysTheTappedItemUnderItsTitle() throws Exception {
        Panther_Play_Video_Activity activity = open(0);
        click(activity, R.id.ivListVideos);
        RecyclerView strip = activity.findViewById(R.id.rcvVideos);
        // The strip is shown on request, and tapping its second row switches playback to b with
        // b's title.
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(waitFor(() -> strip.getChildCount() == 2));
        strip.getChildAt(1).performClick();
        assertTrue(waitFor(() -> activity.player.getPlaybackState() == Player.STATE_READY));
        assertEquals(videos.get(1).getThumbPath(), playing(activity));
        assertEquals("b.mp4", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void rotateAndTheMoreMenu() throws Exception {
        Panther_Play_Video_Activity activity = open(0);
        // Rotate requests sensor landscape, and the test reads it back as the requested
        // orientation.
        click(activity, R.id.rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        menuItem(activity, 0);
        // The sleep timer row shows the timer panel, and the other row opens the options dialog.
        assertTrue(waitFor(() -> activity.findViewById(R.id.llTimer).getVisibility() == View.VISIBLE));
        menuItem(activity, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OptionsDialog);
    }

    @Test
    public void sleepTimerClosesTheScreenAndABadFileLeavesWithAToast() throws Exception {
        Panther_Play_Video_Activity activity = open(0);
        // A 15-minute timer runs on the main looper's clock. After 14 minutes it shows 01:00 left
        // and the screen stays open, and one more minute finishes it.
        click(activity, R.id.timerMin15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.tvTimer)).getText().toString());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(activity.isFinishing());

        // Left before it ends, the countdown stops with the screen.
        ActivityController<Panther_Play_Video_Activity> left = launch(0);
        // A 30-minute timer is started, one minute passes, and then the screen is left with back
        // and destroyed.
        click(left.get(), R.id.timerMin30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        click(left.get(), R.id.back);
        left.pause().stop().destroy();
        // Read after destroy. The text must not change over another minute, so no countdown step
        // still runs.
        TextView timer = left.get().findViewById(R.id.tvTimer);
        String shown = timer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(shown, timer.getText().toString());

        // A text file named .mp4 can't be decoded. start is used instead of open because the
        // player never reaches STATE_READY, and the screen must finish with a toast.
        File bad = folder.newFile("bad.mp4");
        Files.writeString(bad.toPath(), "not a video");
        videos.set(0, Videos.video(bad, "bad"));
        Panther_Play_Video_Activity broken = start(0);
        assertTrue(waitFor(broken::isFinishing));
        assertEquals("Video not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedPositionIsOfferedBackAndPopupAndMusicGetTheVideo() throws Exception {
        Panther_Play_Video_Activity activity = open(0);
        click(activity, R.id.pause);
        activity.player.seekTo(6000);
        // The options dialog is built directly, with the current video and the activity. Night
        // mode shows the overlay view and is saved.
        OptionsDialog options = new OptionsDialog(activity, activity.currentVideo, activity);
        options.show();
        options.findViewById(R.id.tvNightMode).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivNightMode).getVisibility());
        assertTrue(AppSettings.getInstance(context).isNightMode());
        // A fresh dialog is shown for the second option, which saves a.mp4's paused position of
        // 6000 ms.
        options = new OptionsDialog(activity, activity.currentVideo, activity);
        options.show();
        options.findViewById(R.id.tvSavePosition).performClick();

        Panther_Play_Video_Activity second = open(1);
        // From b, prev goes back to a and asks to resume. Resuming must land at or past the 6000
        // ms saved through the options dialog.
        click(second, R.id.prev);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnResume).performClick();
        assertTrue(waitFor(() -> second.player.getPlaybackState() == Player.STATE_READY));
        assertEquals(videos.get(0).getThumbPath(), playing(second));
        assertTrue(second.player.getCurrentPosition() >= 6000);

        // With overlay drawing allowed, the popup button starts BackgroundService with the video
        // and its position, 3000, and finishes the screen.
        ShadowSettings.setCanDrawOverlays(true);
        click(second, R.id.pause);
        second.player.seekTo(3000);
        click(second, R.id.ivPlayBackground);
        Intent popup = shadowOf(context).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), popup.getComponent().getClassName());
        assertEquals("a.mp4", ((VideoModel) popup.getBundleExtra("Bundle").getSerializable("videoModel")).getVideoId());
        assertEquals(3000, popup.getLongExtra("currentPosition", 0));
        assertTrue(second.isFinishing());

        Panther_Play_Video_Activity third = open(1);
        // The music button starts VideoMusicPlayInBg in the foreground with the whole two-video
        // list and the current index 1, then finishes the screen.
        click(third, R.id.ivMusicPlay);
        Intent music = shadowOf(context).getNextStartedService();
        assertEquals(VideoMusicPlayInBg.class.getName(), music.getComponent().getClassName());
        assertEquals("START_FOREGROUND", music.getAction());
        assertEquals(1, music.getIntExtra("videoPosition", -1));
        assertEquals(2, ((List<?>) music.getBundleExtra("Bundle").getSerializable("videoList")).size());
        assertTrue(third.isFinishing());
    }
}
