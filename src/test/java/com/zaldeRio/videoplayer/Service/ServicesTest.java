/*
 * Robolectric tests that start the popup player service and the background audio service with
 * their start intents, then check the window, the player and the notification each one produces.
 * Each test finds the ExoPlayer through the popup's PlayerView or by reading the service's private
 * player field. Later steps are delivered by calling onStartCommand with action intents and rising
 * start ids. Asynchronous results are awaited with Videos.waitFor, which advances the main
 * looper's fake clock. PopupSettings.screenMode is static and one test changes it, so setUp resets
 * it before each test.
 */
package com.zaldeRio.videoplayer.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Videos.waitFor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zaldeRio.videoplayer.Other.PopupSettings;
import com.zaldeRio.videoplayer.R;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import model.VideoModel;
import testing.Videos;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Each test gets a fresh folder for its copies of the clip, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // MediaCodecUtil keeps decoder lookups in a static cache; clearing it keeps one test's
        // lookups from carrying into the next.
        MediaCodecUtil.clearDecoderInfoCache();
        // The popup test asserts that the first resize click moves this from 0 to 1, so every test
        // must start at 0.
        PopupSettings.screenMode = 0;
    }

    /** An intent as one that comes back through a PendingIntent: its action a new String. */
    private Intent action(Class<?> service, String action) {
        // The new String equals the literal but is a different object, so the service must compare
        // actions by content, as it must for an intent that comes back through a PendingIntent.
        return new Intent(context, service).setAction(new String(action));
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void popupPlaysFromThePositionAndItsControlsWork() throws Exception {
        VideoModel video = Videos.video(Videos.clip(folder.getRoot(), "a.mp4"), "1");
        Intent intent = new Intent(context, BackgroundService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoModel", video);
        intent.putExtra("Bundle", bundle).putExtra("currentPosition", 5000L);
        // create() runs onCreate, then startCommand(0, 1) delivers the intent with start id 1,
        // carrying the model under "videoModel" in "Bundle" and a start position of 5000 ms.
        BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();

        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The popup must be the only view the service adds to the window manager.
        assertEquals(1, windows.getViews().size());
        View popup = windows.getViews().get(0);
        Player player = ((PlayerView) popup.findViewById(R.id.player_view)).getPlayer();
        // waitFor returns false, failing the test, if the player is not ready within 10 s of real
        // time.
        assertTrue(waitFor(() -> player.getPlaybackState() == Player.STATE_READY));
        // At least 5000 rather than exactly 5000, because playback may move on while the test
        // waits.
        assertTrue(player.getCurrentPosition() >= 5000);

        View pause = popup.findViewById(R.id.ivPause), play = popup.findViewById(R.id.ivPlay);
        // A down and an up only 2 px and 1 px apart count as a tap, which shows the controls:
        // pause, not play, because the player is playing.
        popup.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        popup.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 102, 101));
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        // Three seconds of fake time let the controls' hide timer run, so pause is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, pause.getVisibility());

        // The service changes this same params object, so reading its fields after each event
        // shows the window's new size and place.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
        int fullWidth = params.width, fullHeight = params.height;
        // A drag of 60 px right and 40 px down moves the window instead of counting as a tap, so
        // the controls stay hidden.
        popup.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        popup.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 140));
        popup.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160, 140));
        assertEquals(60, params.x);
        assertEquals(50, params.y);
        assertEquals(View.GONE, pause.getVisibility());

        popup.findViewById(R.id.ivChangeScreen).performClick();
        // The first click shrinks each side by a quarter with integer division: a width of 400
        // becomes 400 - 100 = 300. The second click restores full size and mode 0.
        assertEquals(fullWidth - fullWidth / 4, params.width);
        assertEquals(fullHeight - fullHeight / 4, params.height);
        assertEquals(1, PopupSettings.screenMode);
        popup.findViewById(R.id.ivChangeScreen).performClick();
        assertEquals(fullWidth, params.width);
        assertEquals(0, PopupSettings.screenMode);

        // Pausing first makes the seek checks exact: the position cannot advance between the click
        // and the read.
        pause.performClick();
        assertFalse(player.getPlayWhenReady());
        long position = player.getCurrentPosition();
        popup.findViewById(R.id.ivForward).performClick();
        // Forward adds exactly 10 s and reverse takes it away again. With the position near 5 s,
        // the 15 s target stays inside the 30 s clip.
        assertEquals(position + 10000, player.getCurrentPosition());
        popup.findViewById(R.id.ivReverse).performClick();
        assertEquals(position, player.getCurrentPosition());

        // A new video and the close button, each while paused, release the player.
        service.onStartCommand(intent, 0, 2);
        // Idling runs the queued work of the new start. released() then waits for the old player's
        // playback thread to end.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Videos.released(player));
        // The same popup view stays on screen, now holding a new player.
        Player second = ((PlayerView) popup.findViewById(R.id.player_view)).getPlayer();
        pause.performClick();
        popup.findViewById(R.id.ivClosePopup).performClick();
        // Closing removes the popup window as well as releasing its player.
        assertTrue(windows.getViews().isEmpty());
        assertTrue(Videos.released(second));

        // A fresh service checks that STOP_FOREGROUND also releases a paused player.
        BackgroundService stopped = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
        Player third = player(stopped);
        third.setPlayWhenReady(false);
        stopped.onStartCommand(action(BackgroundService.class, "STOP_FOREGROUND"), 0, 2);
        assertTrue(Videos.released(third));
    }

    /** The views of the notification as shown, or an empty view while none is posted. */
    private View shown(Notification notification) {
        // contentView is the notification's RemoteViews. apply() inflates it into real views under
        // a FrameLayout parent. With no notification, an empty view makes findViewById return
        // null, so waitFor keeps polling instead of throwing.
        return notification == null ? new View(context) : notification.contentView.apply(context, new FrameLayout(context));
    }

    private String shownName(Notification notification) {
        TextView name = shown(notification).findViewById(R.id.tvVideoName);
        // An empty name makes the equals checks fail until the notification shows the expected
        // video.
        return name == null ? "" : name.getText().toString();
    }

    private Player player(android.app.Service service) throws Exception {
        // getDeclaredField looks only at the service's own class, so the field must be declared
        // there, not inherited. Otherwise NoSuchFieldException ends the test.
        java.lang.reflect.Field field = service.getClass().getDeclaredField("player");
        field.setAccessible(true);
        return (Player) field.get(service);
    }

    /** Starts background audio as the player's music button does: the list, at a.mp4, from position. */
    private VideoMusicPlayInBg startMusic(long position) throws Exception {
        ArrayList<VideoModel> videos = new ArrayList<>();
        for (String name : List.of("a.mp4", "b.mp4", "c.mp4")) {
            // Each model's id is its file name. videoPosition 0 picks a.mp4.
            videos.add(Videos.video(Videos.clip(folder.getRoot(), name), name));
        }
        Intent intent = action(VideoMusicPlayInBg.class, "START_FOREGROUND");
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoList", videos);
        intent.putExtra("Bundle", bundle).putExtra("videoPosition", 0).putExtra("currentPosition", position);
        return Robolectric.buildService(VideoMusicPlayInBg.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void backgroundAudioNextStartsTheNewVideoAtTheBeginningAndPausedPlayersAreReleased() throws Exception {
        VideoMusicPlayInBg service = startMusic(5000L);
        Player first = player(service);
        assertTrue(waitFor(() -> first.getPlaybackState() == Player.STATE_READY));
        assertTrue(first.getCurrentPosition() >= 5000);
        // Pausing before switching tracks checks that the next action releases a paused player.
        service.onStartCommand(action(VideoMusicPlayInBg.class, "ACTION_PAUSE"), 0, 2);
        service.onStartCommand(action(VideoMusicPlayInBg.class, "ACTION_NEXT_PLAY"), 0, 3);
        assertTrue(Videos.released(first));
        Player next = player(service);
        assertTrue(waitFor(() -> next.getPlaybackState() == Player.STATE_READY));
        // Under 1000 ms shows the new video started from the beginning, not from the 5000 ms the
        // first one was given.
        assertTrue(next.getCurrentPosition() < 1000);

        service.onStartCommand(action(VideoMusicPlayInBg.class, "ACTION_PAUSE"), 0, 4);
        service.onStartCommand(action(VideoMusicPlayInBg.class, "STOP_FOREGROUND"), 0, 5);
        assertTrue(Videos.released(next));
    }

    @Test
    public void backgroundAudioPlaysTheListUnderItsNotification() throws Exception {
        VideoMusicPlayInBg service = startMusic(0L);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The service must post its foreground notification under id 101, showing the first
        // video's name.
        assertTrue(waitFor(() -> shadowOf(service).getLastForegroundNotificationId() == 101));
        assertEquals("a.mp4", shownName(shadowOf(service).getLastForegroundNotification()));

        // Previous from a.mp4 must wrap to the last item, c.mp4, and keep playing. Next from c.mp4
        // then wraps back to a.mp4.
        service.onStartCommand(action(VideoMusicPlayInBg.class, "ACTION_PREV_PLAY"), 0, 2);
        assertTrue(waitFor(() -> shownName(shadowOf(notifications).getNotification(101)).equals("c.mp4")));
        assertTrue(player(service).getPlayWhenReady());

        service.onStartCommand(action(VideoMusicPlayInBg.class, "ACTION_NEXT_PLAY"), 0, 3);
        assertTrue(waitFor(() -> shownName(shadowOf(notifications).getNotification(101)).equals("a.mp4")));

        service.onStartCommand(action(VideoMusicPlayInBg.class, "ACTION_PAUSE"), 0, 4);
        assertFalse(player(service).getPlayWhenReady());
        // While paused the notification shows the play button, and after ACTION_PLAY it shows
        // pause.
        assertTrue(waitFor(() -> shown(shadowOf(notifications).getNotification(101)).findViewById(R.id.ivPlay).getVisibility() == View.VISIBLE));
        service.onStartCommand(action(VideoMusicPlayInBg.class, "ACTION_PLAY"), 0, 5);
        assertTrue(player(service).getPlayWhenReady());
        assertTrue(waitFor(() -> shown(shadowOf(notifications).getNotification(101)).findViewById(R.id.ivPause).getVisibility() == View.VISIBLE));

        // The notification's own close button: its PendingIntent starts the service with STOP_FOREGROUND.
        shown(shadowOf(notifications).getNotification(101)).findViewById(R.id.ivClose).performClick();
        // Clicking a view that came from the RemoteViews fires its PendingIntent. Robolectric
        // records that as a started service without running it, so the test delivers the intent
        // itself.
        Intent close = shadowOf(context).getNextStartedService();
        assertEquals("STOP_FOREGROUND", close.getAction());
        service.onStartCommand(close, 0, 6);
        // STOP_FOREGROUND must both remove the foreground state and stop the service.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
