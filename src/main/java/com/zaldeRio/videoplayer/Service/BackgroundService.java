/*
 * Shows a draggable floating video window over other apps and plays one video in it with
 * ExoPlayer. onCreate() picks the overlay window type, sizes the window from the display and
 * PopupSettings.screenMode, inflates the layout and binds its buttons. Each start command attaches
 * the window, reads the VideoModel and start position from the intent, and builds a new player. A
 * tap toggles the controls, with an auto-hide three seconds after showing, and a drag moves the
 * window. The player, the window params and controlsShown are shared by the touch listener,
 * onClick() and the player listener.
 */
package com.zaldeRio.videoplayer.Service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.zaldeRio.videoplayer.Other.PopupSettings;
import com.zaldeRio.videoplayer.R;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.util.Util;

import model.VideoModel;

import settings.AppSettings;

public class BackgroundService extends Service implements View.OnClickListener {


    /**
     * Control buttons bound in bindViews(). Each sends its clicks to onClick(). hideControls()
     * sets all of them to GONE, and showControls() makes them visible again.
     */
    ImageView muteButton;
    ImageView closeButton;
    ImageView reverseButton;
    ImageView playButton;
    ImageView pauseButton;
    ImageView forwardButton;
    ImageView changeScreenButton;
    /**
     * Made visible by onPlayerError() and set back to GONE by the next player state change.
     */
    LinearLayout notSupportedLayout;
    int windowType;
    /**
     * Static, so every getInstance() call and every onCreate() overwrites it. The player, the
     * settings lookups and the view helpers all read it.
     */
    private static Context appContext;
    private static BackgroundService instance;
    private WindowManager windowManager;
    private LinearLayout popupLayout;
    private WindowManager.LayoutParams layoutParams;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private VideoModel videoModel;
    /**
     * Position passed to seekTo() in preparePlayer(). It comes from the "currentPosition" extra
     * and is 0 when that extra is absent.
     */
    private long playbackPosition;
    /**
     * Filled once by setupWindowParams() from the default display size in pixels.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * fullWidth equals the display width and collapsedHeight is a third of the display height.
     * currentWidth and currentHeight are the window size in use; the change-screen button rewrites
     * them, and every drag reapplies them.
     */
    private int fullWidth;
    private int currentWidth;
    private int collapsedHeight;
    private int currentHeight;
    /**
     * Speed from AppSettings, with pitch fixed at 1.0. It is read once in onCreate(), so a changed
     * setting takes effect only when the service is created again.
     */
    private PlaybackParameters playbackParameters;
    private AudioManager audioManager;

    /**
     * Stores the given context in the static appContext on every call and creates the instance
     * only on the first call. Later calls return that same object.
     */
    public static BackgroundService getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new BackgroundService();
        }
        return instance;
    }

    /**
     * Cancels any pending hideControlsTask along with hiding, so an auto-hide scheduled by an
     * earlier tap cannot fire after the controls were hidden by hand or shown again.
     */
    private void hideControls() {
        hideView(appContext, muteButton);
        hideView(appContext, closeButton);
        hideView(appContext, reverseButton);
        hideView(appContext, playButton);
        hideView(appContext, pauseButton);
        hideView(appContext, forwardButton);
        hideView(appContext, changeScreenButton);
        controlsShown = false;
        handler.removeCallbacks(hideControlsTask);
    }

    private void hideView(Context context, View view) {
                // GONE rather than INVISIBLE, so hidden controls take no layout space.
                view.setVisibility(View.GONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        super.onCreate();

        // overlay window type: application overlay from Android O on, phone window before
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        if (windowManager != null) {
            windowManager = null;
        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Must run after windowType is chosen, because the window params are built with it.
        setupWindowParams();
        // Inflated without a parent. The layout gets its size from layoutParams when showPopup()
        // adds it to the window manager.
        popupLayout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.service_video_background, null, false);
        bindViews(popupLayout);

        // The Handler binds to the looper of the thread running onCreate(), which for a service is
        // the main thread. That lets hideControlsTask touch the views.
        handler = new Handler();
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                hideControls();
            }
        };

        playbackParameters = new PlaybackParameters(AppSettings.getInstance(appContext).getPlaybackSpeed(), 1.0f);
        // Read by preparePlayer() to pick the mute icon, and changed by the mute button in
        // onClick().
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Releases the player, playing or paused, and removes the overlay only while it is
        // attached. Removing an unattached view from the WindowManager throws.
        if ("STOP_FOREGROUND".equals(intent.getAction())) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            if (windowManager != null) {
                if (popupLayout.getWindowToken() != null) {
                    windowManager.removeView(popupLayout);
                }
            }
            stopSelf();
            return START_STICKY;
        }

        // Attaches or re-attaches the window before the player is built. Each start also moves the
        // window back to the top-left and hides the controls.
        showPopup();

        // The intent must carry a "Bundle" extra that holds a serialized VideoModel under
        // "videoModel".
        Bundle bundle = intent.getBundleExtra("Bundle");
        videoModel = (VideoModel) bundle.getSerializable("videoModel");

        playbackPosition = intent.getLongExtra("currentPosition", 0);
        // FIT keeps the video's aspect ratio inside the window and letterboxes the remaining
        // space.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        preparePlayer();
        return START_STICKY;
    }

    /**
     * Builds a new player for videoModel at playbackPosition. The previous one, playing or paused, is
     * stopped and released first.
     */
    private void preparePlayer() {

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        player = new SimpleExoPlayer.Builder(appContext).build();

        // The user agent is formed by Util.getUserAgent from the app context and a fixed name
        // string.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(appContext,
                Util.getUserAgent(appContext, "TikTok"));


        // The media URI is whatever videoModel.getThumbPath() returns.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(videoModel.getThumbPath()));

        // Order: prepare the source, attach the view, request playback, set the speed, then seek
        // to the handed-over position.
        player.prepare(mediaSource);
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        player.setPlaybackParameters(playbackParameters);
        player.seekTo(playbackPosition);
        // With repeat off, looping is done by the STATE_ENDED branch of the listener, which seeks
        // to 0 itself.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        // Only onPlayerStateChanged and onPlayerError act; the other callbacks are left empty.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Any state change hides the "not supported" layout, so a layout shown by onPlayerError()
                // stays only until the next state change.
                notSupportedLayout.setVisibility(View.GONE);
                // Playback ended: start over from the beginning.
                if (playbackState == Player.STATE_ENDED) {
                    // Controls are hidden on each restart, so a loop begins with a clear window.
                    hideControls();
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int reason) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Stops the player only if playback was requested. The layout and the toast appear
                // on every error.
                if (player != null && player.getPlayWhenReady()) {
                    player.stop();
                }
                notSupportedLayout.setVisibility(View.VISIBLE);
                Toast.makeText(BackgroundService.this, "Video format not supported", Toast.LENGTH_SHORT).show();
            }
        });

        playerView.setClickable(true);

        // The icon reflects the STREAM_MUSIC volume at the moment the player is built: 0 or below
        // shows the muted icon.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0) {
            muteButton.setImageResource(R.drawable.ic_volume_off_white);
        } else {
            muteButton.setImageResource(R.drawable.ic_volume_up_white);
        }
    }


    /**
     * True between showControls() and hideControls(). The touch listener reads it to decide
     * whether a tap shows or hides the controls.
     */
    boolean controlsShown = false;
    private Handler handler;
    /**
     * Posted 3000 ms after a tap shows the controls, and removed by hideControls().
     */
    private Runnable hideControlsTask;

    @SuppressLint("ClickableViewAccessibility")
    private void showPopup() {
        hideControls();
        // Anchors the window to the top-left, so x and y are offsets from that corner that the
        // drag code then changes.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 10;


        // Detaches first when already attached, so a repeated start command re-adds the window
        // instead of adding the same view twice, which the window manager does not allow.
        if (popupLayout.getWindowToken() != null) {
            windowManager.removeView(popupLayout);
        }
        windowManager.addView(popupLayout, layoutParams);
        // Each showPopup() sets a new listener, replacing the previous one along with its recorded
        // touch state.
        popupLayout.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private float downX;
            private float downY;

            // a touch that moved less than 5 pixels on both axes counts as a tap
            private boolean isClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                return !(differenceX >= 5) && !(differenceY >= 5);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // These are the layout params of the attached window. Editing them and passing
                // them to updateViewLayout() moves or resizes the window.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) popupLayout.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the window position and the raw screen touch point. MOVE offsets
                        // from these, so the window follows the finger without jumping.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // Only a tap toggles the controls; a drag that ends here leaves them as
                        // they are.
                        if (isClick(initialTouchX, downX, initialTouchY, downY)) {
                            if (!controlsShown) {
                                showControls();
                                handler.postDelayed(hideControlsTask, 3000);
                            } else {
                                hideControls();
                            }
                        }
                        windowManager.updateViewLayout(popupLayout, params);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: window at (0, 10), touch down at raw (200, 300), finger now at
                        // (250, 280). x = 0 + 50 = 50 and y = 10 - 20 = -10; FLAG_LAYOUT_NO_LIMITS
                        // lets such values place the window past the screen edge.
                        int x = initialX + (int) (event.getRawX() - initialTouchX);
                        int y = initialY + (int) (event.getRawY() - initialTouchY);

                        params.x = x;
                        params.y = y;
                        // Reapplies the current size, so a resize made by the change-screen button
                        // stays in force while dragging.
                        params.width = currentWidth;
                        params.height = currentHeight;

                        windowManager.updateViewLayout(popupLayout, params);
                        return true;

                }
                // Other actions, such as cancel or the outside touches that
                // FLAG_WATCH_OUTSIDE_TOUCH delivers, are not consumed.
                return false;
            }
        });


    }


    /**
     * Example on a 1080x1920 display: collapsedHeight is 640. Mode 0 gives 1080x640, and mode 1
     * gives 810x480 (1080-270 by 640-160). Any other screenMode value leaves currentWidth and
     * currentHeight as they were.
     */
    private void setupWindowParams() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;
        fullWidth = displayWidth;
        collapsedHeight = displayHeight / 3;

        // screen mode 0: full width, 1: reduced by a quarter
        if (PopupSettings.screenMode == 0) {
            currentWidth = displayWidth;
            currentHeight = collapsedHeight;
        }

        if (PopupSettings.screenMode == 1) {
            currentWidth = displayWidth - (displayWidth / 4);
            currentHeight = collapsedHeight - (collapsedHeight / 4);
        }


        // NOT_FOCUSABLE lets key input go to the window behind, NO_LIMITS allows positions past
        // the screen edges, and TRANSLUCENT gives the window an alpha channel.
        layoutParams = new WindowManager.LayoutParams(
                currentWidth,
                currentHeight,
                windowType,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Asks for portrait orientation while the overlay is shown.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Each button registers this service as its click listener, so all button clicks go to
     * onClick().
     */
    private void bindViews(LinearLayout popupLayout) {
        ConstraintLayout rlMain = popupLayout.findViewById(R.id.rlMain);
        playerView = popupLayout.findViewById(R.id.player_view);
        muteButton = popupLayout.findViewById(R.id.ivMutePlayer);
        muteButton.setOnClickListener(this);
        closeButton = popupLayout.findViewById(R.id.ivClosePopup);
        closeButton.setOnClickListener(this);
        reverseButton = popupLayout.findViewById(R.id.ivReverse);
        reverseButton.setOnClickListener(this);
        playButton = popupLayout.findViewById(R.id.ivPlay);
        playButton.setOnClickListener(this);
        pauseButton = popupLayout.findViewById(R.id.ivPause);
        pauseButton.setOnClickListener(this);
        forwardButton = popupLayout.findViewById(R.id.ivForward);
        forwardButton.setOnClickListener(this);
        changeScreenButton = popupLayout.findViewById(R.id.ivChangeScreen);
        changeScreenButton.setOnClickListener(this);

        // The icon shows the mode the button would switch to: collapse while full width, full
        // while reduced.
        if (PopupSettings.screenMode == 0) {
            changeScreenButton.setImageResource(R.drawable.ic_collapse);
        } else {
            changeScreenButton.setImageResource(R.drawable.ic_full);
        }

        notSupportedLayout = popupLayout.findViewById(R.id.llNotSupported);
    }

    @Override
    public void onDestroy() {
        // Both cleanup steps are guarded. When onDestroy() runs again after the close button, it
        // finds player null and the window detached and skips them.
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        if (windowManager != null) {
            if (popupLayout.getWindowToken() != null) {
                windowManager.removeView(popupLayout);
            }
        }
        stopSelf();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClosePopup:
                // Called directly to release the player, remove the window and stop the service.
                onDestroy();
                break;
            case R.id.ivMutePlayer:
                // Mute toggles STREAM_MUSIC. A nonzero volume goes to 0; a zero volume goes back
                // to the saved volume. Flags 0 change the volume without showing the system volume
                // UI.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    muteButton.setImageResource(R.drawable.ic_volume_off_white);
                } else {
                    muteButton.setImageResource(R.drawable.ic_volume_up_white);
                    // Example: a saved volume of 7 restores 7, and a saved volume of 0 restores
                    // 100.
                    int volume = AppSettings.getInstance(getApplicationContext()).getSavedVolume() == 0 ? 100 : AppSettings.getInstance(getApplicationContext()).getSavedVolume();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }
                break;
            case R.id.ivReverse:
                // Seeks 10000 back from getCurrentPosition(); ivForward below moves the same amount forward.
                player.seekTo(player.getCurrentPosition() - 10000);
                break;
            case R.id.ivPause:
                // Acts only when playback was requested. It swaps pause for play, so exactly one
                // of the two is visible.
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivPlay:
                // Mirror of ivPause: acts only when paused, and swaps play for pause.
                if (!player.getPlayWhenReady()) {
                    player.setPlayWhenReady(true);
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivForward:
                player.seekTo(player.getCurrentPosition() + 10000);
                break;
            case R.id.ivChangeScreen:
                // Example on a 1080x1920 display: mode 0 changes to 1 at 810x480, and mode 1
                // changes back to 0 at 1080x640. The mode is written to the static
                // PopupSettings.screenMode, so a later onCreate() opens the window in the same
                // mode.
                if (PopupSettings.screenMode == 0) {
                    changeScreenButton.setImageResource(R.drawable.ic_full);
                    currentWidth = fullWidth - (fullWidth / 4);
                    currentHeight = collapsedHeight - (collapsedHeight / 4);
                    PopupSettings.screenMode = 1;
                } else {
                    changeScreenButton.setImageResource(R.drawable.ic_collapse);
                    currentWidth = fullWidth;
                    currentHeight = collapsedHeight;
                    PopupSettings.screenMode = 0;
                }

                layoutParams.width = currentWidth;
                layoutParams.height = currentHeight;

                // Pushes the new size to the attached window.
                windowManager.updateViewLayout(popupLayout, layoutParams);
                break;
        }
    }

    private void showView(Context context, View view) {
        // Counterpart of hideView(); the context parameter is not read.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shows pause or play, never both, depending on getPlayWhenReady() at the moment the controls appear.
     */
    private void showControls() {
        showView(appContext, muteButton);
        showView(appContext, closeButton);
        showView(appContext, reverseButton);

        if (player.getPlayWhenReady()) {
            showView(appContext, pauseButton);
        } else {
            showView(appContext, playButton);
        }

        showView(appContext, forwardButton);
        showView(appContext, changeScreenButton);
        // Lets the next tap hide the controls instead of showing them again.
        controlsShown = true;
    }
}
