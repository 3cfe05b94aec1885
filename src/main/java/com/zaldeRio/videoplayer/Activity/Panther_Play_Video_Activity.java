/*
 * Plays a list of videos passed in the launching intent, starting at the given index, using
 * ExoPlayer progressive sources. onCreate binds views, reads the list and calls setupPlayer, which
 * loads saved settings, builds the player, wires click and touch handlers and shows the playlist
 * strip. Next, previous and playlist picks rebuild the player for a new currentIndex and
 * startPosition. Vertical drags change volume on the right half and brightness on the left,
 * horizontal drags seek, and double taps trigger the rewind or fast-forward buttons. Speed,
 * brightness, volume, repeat, lock and night mode are stored in AppSettings, and resume positions
 * in ResumeDatabaseHelper.
 */
package com.zaldeRio.videoplayer.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zaldeRio.videoplayer.Other.FormatUtils;
import com.zaldeRio.videoplayer.R;
import com.zaldeRio.videoplayer.Service.BackgroundService;
import com.zaldeRio.videoplayer.Service.VideoMusicPlayInBg;

import callbacks.PermissionCallback;
import callbacks.PlaybackCallback;
import listeners.PlaylistCallback;
import app.video.db.HistoryDatabaseHelper;
import app.video.db.ResumeDatabaseHelper;
import dialogs.OptionsDialog;
import dialogs.VideoLockDialog;
import model.VideoModel;
import settings.AppSettings;
import app.videos.VideoListAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Panther_Play_Video_Activity extends AppCompatActivity implements View.OnClickListener, PlaybackCallback {
    /**
     * The current player; configurePlayer, reloadPlayer and a playlist pick each replace it with a
     * new instance, so code must read the field fresh rather than keep an older reference.
     */
    public SimpleExoPlayer player;
    /**
     * True while the lock button has hidden the on-screen controls; gestures and back presses are
     * ignored then. hideControls and showControls flip it rather than set it, so they must be
     * called alternately.
     */
    public Boolean controlsLocked = false;
    /**
     * Set by the player listener; it is false whenever playWhenReady is true.
     */
    public boolean playerPaused = false;
    /**
     * Index into videoList and playlistVideos of the video being played; the next and previous
     * buttons change it before the player is rebuilt.
     */
    public int currentIndex;
    HistoryDatabaseHelper historyHelper;
    ResumeDatabaseHelper resumeHelper;
    CountDownTimer sleepCountDown;
    private Timer hideTimer;
    public VideoModel currentVideo;
    ImageView nightModeButton, moreButton, backgroundButton;
    public TextView titleText;
    /**
     * Speed in hundredths (100 means 1.0x) shared by the speed dialog's two buttons; a new one is
     * created each time the dialog opens.
     */
    private AtomicInteger speedCounter;
    /**
     * Size of playlistVideos, taken once in setupPlayer; playNextVideo finishes the screen when
     * currentIndex reaches it.
     */
    private int videoCount;
    /**
     * Brightness at the start of the current vertical drag, or -1 when no drag is under way;
     * resetGestureState sets it back to -1 on finger up.
     */
    private float brightnessLevel = -1;
    /**
     * Brightness stored in AppSettings, applied to the window each time configurePlayer runs.
     */
    private float savedBrightness;
    private PlayerView playerView;
    private RecyclerView playlistView;
    private VideoListAdapter playlistAdapter;
    /**
     * Replaced in onCreate by the list from the intent; after setupPlayer, playlistVideos refers
     * to this same list object.
     */
    public ArrayList<VideoModel> videoList = new ArrayList<>();
    /**
     * Horizontal screen size in pixels, used to split taps and drags into left and right halves
     * and to size the title.
     */
    public int screenWidth;
    private TextView speedText, brightnessText, fastForwardText, fastForwardTargetText, fastForwardAllText, volumeText, speedLabel;
    TextView timerOffText, timerMin15Text, timerMin30Text, timerMin45Text, timerMin60Text, sleepTimerText;
    private ImageView backButton, unlockButton, lockButton, prevButton, nextButton, rotateButton, equalizerButton, cropButton, repeatButton, muteButton;
    private ImageView volumeIcon, rewindButton, fastForwardButton, playButton, pauseButton, musicPlayButton, playlistButton;
    private DisplayMetrics displayMetrics;
    private LinearLayout brightnessBox, fastForwardBox, volumeBox;
    LinearLayout timerLayout;
    private int maxVolume;
    /**
     * Mirrors the AspectRatioFrameLayout resize mode (0 fit, 3 fill, 4 zoom) so the crop button
     * can cycle it; setupPlayer sets it to 0.
     */
    private int resizeMode = 4;
    /**
     * Stream volume at the start of the current vertical drag, or -1 when no drag is under way.
     */
    private int volumeStart = -1;
    /**
     * Position in ms that the next player build seeks to; it must be set before configurePlayer or
     * reloadPlayer runs.
     */
    private long startPosition = 0L;
    private float playbackSpeed;
    private PlaybackParameters playbackParams;
    private Context appContext;
    /**
     * Minutes counted by the idle timer, stopping at 2.
     */
    public int idleMinutes = 0;
    public AudioManager audioManager;
    public WindowManager.LayoutParams windowParams;
    private BackgroundService backgroundService;
    private VideoMusicPlayInBg musicService;
    /**
     * Sleep timer length in minutes; 0 means none was chosen, and onTimerSet compares against it
     * to avoid restarting the same choice.
     */
    int sleepMinutes = 0;
    /**
     * setupPlayer assigns it the same list object as videoList, so both names read the same
     * entries.
     */
    private ArrayList<VideoModel> playlistVideos = new ArrayList<>();

    /**
     * Builds a player for videoList.get(currentIndex), restores the saved window brightness and
     * starts playback at startPosition with playbackParams. It does not release a previous player,
     * so callers release the old one first; initPlaybackState must already have run so
     * savedBrightness and playbackParams are set.
     */
    private void configurePlayer() {
        windowParams = getWindow().getAttributes();
        // A window screenBrightness below zero lets the window follow the system setting; values
        // from 0 to 1 override it.
        windowParams.screenBrightness = savedBrightness;
        getWindow().setAttributes(windowParams);
        player = new SimpleExoPlayer.Builder(this).build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(appContext, Util.getUserAgent(appContext, "TikTok"));
        // The entry's URI string becomes a single-file progressive source read through
        // DefaultDataSourceFactory.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoList.get(currentIndex).getVideoUri()));
        player.prepare(mediaSource);
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        player.setPlaybackParameters(playbackParams);
        // Seeking right after prepare makes playback begin at startPosition; 0 starts from the
        // beginning.
        player.seekTo(startPosition);
    }

    /**
     * Converts a level in hundredths into a float speed, e.g. 125 becomes 1.25f and the label
     * reads "1.25X", applies it to the player with pitch 1.0 and persists it. speedText is only
     * assigned in showSpeedDialog, so this runs only after that dialog has opened.
     */
    private void applySpeed(int level) {
        speedText.setText(Integer.toString(level));
        playbackSpeed = level / 100.0f;
        speedLabel.setText(String.format("%sX", playbackSpeed));
        // playbackParams is kept in a field so a rebuilt player in reloadPlayer or configurePlayer
        // gets the same speed.
        playbackParams = new PlaybackParameters(playbackSpeed, 1.0f);
        player.setPlaybackParameters(playbackParams);
        AppSettings.getInstance(getApplicationContext()).setPlaybackSpeed(playbackSpeed);
    }

    /**
     * Refreshes the speed label, recomputes screenWidth for the current orientation, sizes the
     * title to match and fills it from the list entry, or from the intent's data URI when there is
     * no list.
     */
    private void updateTitleWidth() {
        speedLabel.setText(String.format("%sX", playbackSpeed));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // displayMetrics is read once in initPlaybackState, so when it was taken in portrait,
            // its heightPixels is the landscape width.
            screenWidth = displayMetrics.widthPixels;
            setShortTitleWidth();
        } else {
            screenWidth = displayMetrics.heightPixels;
            setFullTitleWidth();
        }
        if (videoList != null) {
            titleText.setText(videoList.get(currentIndex).getTitle());
        } else {
            titleText.setText(getVideoName());
        }
    }

    /**
     * Hands currentVideo and player.getCurrentPosition() to the background service under "videoModel" and
     * "currentPosition", then leaves through onBackPressed. The value is read before onBackPressed
     * runs.
     */
    private void startBackgroundPlayback() {
        // A running instance is torn down by calling its onDestroy directly before the new start
        // request is sent.
        if (FormatUtils.isServiceRunning(appContext, backgroundService.getClass())) {
            backgroundService.onDestroy();
        }
        // Portrait is requested before the screen is left.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        Intent bgIntent = new Intent(Panther_Play_Video_Activity.this, backgroundService.getClass());
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoModel", currentVideo);
        bgIntent.putExtra("Bundle", bundle);
        bgIntent.putExtra("currentPosition", player.getCurrentPosition());
        this.startService(bgIntent);
        // onBackPressed also stores the resume position and releases the player; it does nothing
        // while the controls are locked.
        onBackPressed();
    }

    /**
     * Replaces any running countdown with one lasting sleepMinutes, which shows the remaining time
     * through FormatUtils.formatDuration every second and leaves through onBackPressed when it
     * ends.
     */
    private void startSleepTimer() {
        // Cancelling first keeps two countdowns from running at once and both firing onFinish.
        if (sleepCountDown != null) {
            sleepCountDown.cancel();
            sleepCountDown = null;
        }
        sleepCountDown = new CountDownTimer(TimeUnit.MINUTES.toMillis(sleepMinutes), 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sleepTimerText.setVisibility(View.VISIBLE);
                sleepTimerText.setText(FormatUtils.formatDuration(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                sleepTimerText.setVisibility(View.GONE);
                // onBackPressed is ignored while the controls are locked, so the timer only closes
                // the screen when they are unlocked.
                onBackPressed();
            }
        }.start();
    }

    /**
     * Counts idle minutes on a java.util.Timer thread: the first tick comes after 60 s and later
     * ticks every 60 s, and the count stops at 2. finish and onDestroy cancel the timer.
     */
    private void startIdleTimer() {
        hideTimer = new Timer();
        hideTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The task runs off the main thread, so it only updates the counter and touches no
                // views.
                if (idleMinutes < 2) idleMinutes += 1;
            }
        }, 60000L, 60000L);
    }

    /**
     * Gives the title the full screenWidth, used in landscape.
     */
    private void setFullTitleWidth() {
        ViewGroup.LayoutParams params = titleText.getLayoutParams();
        params.width = screenWidth;
        titleText.setLayoutParams(params);
    }

    /**
     * In portrait the title gets a seventh of screenWidth by integer division, e.g. 1080 px gives
     * 154 px.
     */
    private void setShortTitleWidth() {
        ViewGroup.LayoutParams params = titleText.getLayoutParams();
        params.width = screenWidth / 7;
        titleText.setLayoutParams(params);
    }

    /**
     * Unlock path: flips controlsLocked, shows the four control groups, hides the unlock button
     * and stores the unlocked state. It is reached from the unlock button, which only hideControls
     * makes visible, or from onPause after checking the flag.
     */
    private void showControls() {
        controlsLocked = !controlsLocked;
        ((LinearLayout) findViewById(R.id.bottom_control)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.center_left_control)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.top_control)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.center_right_control)).setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.INVISIBLE);
        // Cập nhật trạng thái vào AppSettings
        AppSettings.getInstance(getApplicationContext()).setControlsLocked(false);
    }

    /**
     * Tells the user that the overlay permission is missing; the positive button goes through
     * openAppSettings to the system overlay settings screen, and the negative one only closes the
     * dialog.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GO TO SETTINGS", (dialog, which) -> openAppSettings(dialog, which));
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Runs on finger up: clears both drag baselines to -1 so the next drag reads fresh brightness
     * and volume, and hides the three gesture feedback boxes.
     */
    private void resetGestureState() {
        volumeStart = -1;
        brightnessLevel = -1;
        brightnessBox.setVisibility(View.GONE);
        volumeBox.setVisibility(View.GONE);
        fastForwardBox.setVisibility(View.GONE);
    }

    /**
     * Derives a display name from the intent's data URI: the last path segment for file URIs, the
     * DISPLAY_NAME column for content URIs, and an empty string for any other scheme or an empty
     * query result.
     */
    private String getVideoName() {
        String filename = "";
        // The intent must carry a data URI here; updateTitleWidth calls this only when videoList
        // is null.
        String scheme = getIntent().getData().getScheme();
        if (scheme.equals("file")) {
            filename = getIntent().getData().getLastPathSegment();
        } else if (scheme.equals("content")) {
            Cursor cursor = getContentResolver().query(getIntent().getData(), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                filename = cursor.getString(idx);
            }
        }
        return filename;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, dropping leftover ms; e.g. 3725000
     * gives 3725 s and "01:02:05", while 125000 gives "02:05" because hours appear only when
     * nonzero.
     */
    private String formatTime(long timeMs) {
        int totalSeconds = (int) (timeMs / 1000L);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Opens the speed dialog with the saved speed in hundredths, e.g. 1.5f becomes 150, and wires
     * its down and up buttons to step it. It rebinds the speedText field to the dialog's view,
     * which applySpeed writes to.
     */
    private void showSpeedDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_playback);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton down = dialog.findViewById(R.id.sdown);
        ImageButton up = dialog.findViewById(R.id.sup);
        speedText = dialog.findViewById(R.id.dspeed);

        // The counter is rebuilt from AppSettings on each opening, so both buttons share it and
        // start from the persisted speed.
        speedCounter = new AtomicInteger((int) (AppSettings.getInstance(this).getPlaybackSpeed() * 100.0f));
        speedText.setText(Integer.toString(speedCounter.get()));
        down.setOnClickListener(v -> decreaseSpeed(speedCounter, v));
        up.setOnClickListener(v -> increaseSpeed(speedCounter, v));

        dialog.show();
    }

    /**
     * Requests sensor landscape when in portrait and sensor portrait otherwise, replacing the free
     * sensor rotation set in setupPlayer.
     */
    private void toggleOrientation() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Loads the persisted brightness and speed, gets the AudioManager, builds playbackParams,
     * captures the display metrics and reads the music stream's maximum volume. configurePlayer
     * and updateTitleWidth depend on these, so this runs before them.
     */
    private void initPlaybackState() {
        savedBrightness = AppSettings.getInstance(this).getBrightness();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        playbackSpeed = AppSettings.getInstance(this).getPlaybackSpeed();
        playbackParams = new PlaybackParameters(playbackSpeed, 1.0f);
        speedLabel.setText(String.format("%sX", playbackSpeed));
        // Writes the just-read speed back unchanged.
        AppSettings.getInstance(getApplicationContext()).setPlaybackSpeed(playbackSpeed);
        // getRealMetrics reports the full display size, including system bar areas.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics = new DisplayMetrics());
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Looks up the views of activity_video_player into fields and attaches several click
     * listeners; the remaining buttons get theirs in setupListeners. It must run after
     * setContentView and before setupPlayer reads these fields.
     */
    private void bindViews() {
        playlistView = findViewById(R.id.rcvVideos);
        playerView = (PlayerView) findViewById(R.id.player_view);
        equalizerButton = (ImageView) findViewById(R.id.equalizer);
        ConstraintLayout rootLayout = (ConstraintLayout) findViewById(R.id.mainLayout);
        titleText = (TextView) findViewById(R.id.title);
        rotateButton = (ImageView) findViewById(R.id.rotate);
        lockButton = (ImageView) findViewById(R.id.lock);
        unlockButton = (ImageView) findViewById(R.id.unlock);
        cropButton = (ImageView) findViewById(R.id.exo_crop);
        backButton = (ImageView) findViewById(R.id.back);
        TextView speedSetText = (TextView) findViewById(R.id.text);
        speedLabel = (TextView) findViewById(R.id.pspeed);
        repeatButton = (ImageView) findViewById(R.id.repeat);
        nextButton = (ImageView) findViewById(R.id.next);
        prevButton = (ImageView) findViewById(R.id.prev);
        volumeIcon = (ImageView) findViewById(R.id.app_video_volume_icon);
        ImageView brightnessIcon = (ImageView) findViewById(R.id.app_video_brightness_icon);
        brightnessText = (TextView) findViewById(R.id.app_video_brightness);
        fastForwardText = (TextView) findViewById(R.id.app_video_fastForward);
        fastForwardAllText = (TextView) findViewById(R.id.app_video_fastForward_all);
        fastForwardTargetText = (TextView) findViewById(R.id.app_video_fastForward_target);
        volumeText = (TextView) findViewById(R.id.app_video_volume);
        brightnessBox = (LinearLayout) findViewById(R.id.app_video_brightness_box);
        fastForwardBox = (LinearLayout) findViewById(R.id.app_video_fastForward_box);
        volumeBox = (LinearLayout) findViewById(R.id.app_video_volume_box);
        rewindButton = (ImageView) findViewById(R.id.exo_rew);
        fastForwardButton = (ImageView) findViewById(R.id.exo_ffwd);
        muteButton = (ImageView) findViewById(R.id.ivMute);
        muteButton.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.play);
        pauseButton = (ImageView) findViewById(R.id.pause);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play and pause swap visibility so one of them shows at a time, and toggle
                // playWhenReady while the position is kept.
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                player.setPlayWhenReady(true);
                player.getPlaybackState();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                player.setPlayWhenReady(false);
                player.getPlaybackState();
            }
        });
        playlistButton = (ImageView) findViewById(R.id.ivListVideos);
        playlistButton.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.ivMore);
        moreButton.setOnClickListener(this);
        nightModeButton = (ImageView) findViewById(R.id.ivNightMode);
        // The night mode button reflects the stored night-mode flag; toggleNightMode keeps the two
        // in step.
        nightModeButton.setVisibility(AppSettings.getInstance(this).isNightMode() ? View.VISIBLE : View.GONE);
        timerLayout = (LinearLayout) findViewById(R.id.llTimer);
        timerOffText = (TextView) findViewById(R.id.tvTimerOff);
        // The Off entry starts highlighted since no sleep timer runs at launch.
        timerOffText.setTextColor(getResources().getColor(R.color.timerSetColor));
        timerMin15Text = (TextView) findViewById(R.id.timerMin15);
        timerMin30Text = (TextView) findViewById(R.id.timerMin30);
        timerMin45Text = (TextView) findViewById(R.id.timerMin45);
        timerMin60Text = (TextView) findViewById(R.id.timerMin60);
        sleepTimerText = (TextView) findViewById(R.id.tvTimer);
        // Hidden until the first tick of startSleepTimer.
        sleepTimerText.setVisibility(View.GONE);
        backgroundButton = (ImageView) findViewById(R.id.ivPlayBackground);
        backgroundButton.setOnClickListener(this);
        musicPlayButton = (ImageView) findViewById(R.id.ivMusicPlay);
        musicPlayButton.setOnClickListener(this);
    }

    /**
     * Steps down by 5 at or below 1.0x and by 10 above it, then applies the result. From 110 a
     * press gives 100, then 95. There is a floor: from 25 a press gives 20, which is under 24, so
     * it returns to 25.
     */
    private void decreaseSpeed(AtomicInteger speedCounter, View v) {
        if (speedCounter.get() <= 100) {
            speedCounter.set(speedCounter.get() - 5);
            if (speedCounter.get() < 24) {
                speedCounter.set(speedCounter.get() + 5);
            }
        } else {
            speedCounter.set(speedCounter.get() - 10);
        }

        applySpeed(speedCounter.get());
    }

    /**
     * Steps up by 5 below 1.0x and by 10 from 1.0x on, e.g. 95 to 100, then 110. From 400 a press
     * would reach 410, above 401, so it stays at 400.
     */
    private void increaseSpeed(AtomicInteger speedCounter, View v) {
        if (speedCounter.get() < 100) {
            speedCounter.set(speedCounter.get() + 5);
        } else {
            speedCounter.set(speedCounter.get() + 10);
            if (speedCounter.get() > 401) {
                speedCounter.set(speedCounter.get() - 10);
            }
        }
        applySpeed(speedCounter.get());
    }

    /**
     * Lock path: flips controlsLocked, hides the four control groups, shows only the unlock button
     * and stores the locked state.
     */
    private void hideControls() {
        controlsLocked = !controlsLocked;
        ((LinearLayout) findViewById(R.id.bottom_control)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.center_left_control)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.top_control)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.center_right_control)).setVisibility(View.INVISIBLE);
        unlockButton.setVisibility(View.VISIBLE);
        // Cập nhật trạng thái vào AppSettings
        AppSettings.getInstance(getApplicationContext()).setControlsLocked(true);
    }

    /**
     * Plays playlistVideos.get(currentIndex) after onClick has advanced the index; when the index
     * has reached videoCount the player stops and the screen finishes. If a resume record exists,
     * VideoLockDialog asks whether to start over or resume, and either choice sets startPosition
     * and rebuilds the player; otherwise playback starts at 0.
     */
    private void playNextVideo() {
        if (currentIndex < videoCount) {
            if (player != null) {
                player.stop();
            }
            if (resumeHelper.hasVideoId(playlistVideos.get(currentIndex).getVideoId())) {
                final VideoLockDialog dialog = new VideoLockDialog(appContext, playlistVideos.get(currentIndex).getDisplayName(), new PermissionCallback() {
                    @Override
                    public void onStartFromBeginning() {
                        startPosition = 0L;
                        reloadPlayer();
                    }

                    @Override
                    public void onResumeFromLastPosition() {
                        // The stored position is the string written by onBackPressed or onClick,
                        // parsed back to ms.
                        startPosition = Long.parseLong(resumeHelper.getLastPosition(playlistVideos.get(currentIndex).getVideoId()));
                        reloadPlayer();
                    }
                });
                dialog.show();
            } else {
                startPosition = 0L;
                reloadPlayer();
            }
        } else {
            player.stop();
            finish();
        }
    }

    /**
     * Sets the window brightness to the drag's starting brightness plus deltaY, which is the drag
     * height as a fraction of the player height, clamped to 0.01..1, then shows it as a percentage
     * and persists it. E.g. starting at 0.5 and dragging up a quarter of the height gives 0.75 and
     * "75%".
     */
    private void adjustBrightness(float deltaY) {
        if (brightnessLevel < 0) {
            // A window brightness of -1 means it follows the system; any baseline of 0 or less
            // becomes 0.5.
            brightnessLevel = getWindow().getAttributes().screenBrightness;
            if (brightnessLevel <= 0) brightnessLevel = 0.5f;
            else if (brightnessLevel < 0.01f) brightnessLevel = 0.01f;
        }
        brightnessBox.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = brightnessLevel + deltaY;
        if (lpa.screenBrightness > 1) lpa.screenBrightness = 1;
        else if (lpa.screenBrightness < 0.01f) lpa.screenBrightness = 0.01f;
        brightnessText.setText(((int) (lpa.screenBrightness * 100)) + "%");
        getWindow().setAttributes(lpa);
        AppSettings.getInstance(getApplicationContext()).setBrightness(lpa.screenBrightness);
    }

    /**
     * deltaX is the horizontal drag as a fraction of the player width, positive to the right. E.g.
     * at 60 s of 600 s, a half-width drag right gives 25 s, target 85 s, "+25s" and "01:25/10:00".
     * A drag back past 0 is clamped to 0 and the delta is recomputed, so the label shows the real
     * jump.
     */
    private void seekByGesture(float deltaX) {
        long currentMs = player.getCurrentPosition();
        long totalMs = player.getDuration();
        // The largest jump is the smaller of 50 s and the time left, so near the end the same drag
        // moves less in both directions: with 5 s left, a full-width drag left moves at most 5 s.
        long deltaMax = Math.min(50000L, totalMs - currentMs);
        long deltaMs = (long) (deltaMax * deltaX);
        long newPosition = deltaMs + currentMs;
        if (newPosition > totalMs) {
            newPosition = totalMs;
        } else if (newPosition <= 0) {
            newPosition = 0;
            deltaMs = -currentMs;
        }
        // The cast applies to deltaMs before the division; a jump under one second is neither
        // shown nor applied.
        int showDelta = (int) deltaMs / 1000;
        if (showDelta != 0) {
            fastForwardBox.setVisibility(View.VISIBLE);
            String text = showDelta > 0 ? ("+" + showDelta) : "" + showDelta;
            fastForwardText.setText(text + "s");
            fastForwardTargetText.setText(formatTime(newPosition) + "/");
            fastForwardAllText.setText(formatTime(totalMs));
            player.seekTo(newPosition);
        }
    }

    /**
     * Sets the music stream to the drag's starting volume plus deltaY times the maximum, clamped
     * to 0..max, and shows it as a percentage. E.g. with max 15, start 7 and deltaY 0.3, 4.5
     * truncates to 4, the volume becomes 11 and the label shows 73%; 0% shows as "off".
     */
    private void adjustVolume(float deltaY) {
        if (volumeStart == -1) {
            volumeStart = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volumeStart < 0) volumeStart = 0;
        }
        int volumeDelta = (int) (maxVolume * deltaY);
        int volume = volumeStart + volumeDelta;
        if (volume > maxVolume) volume = maxVolume;
        else if (volume < 0) volume = 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        int volumePercent = (int) (volume * 1.0 / maxVolume * 100.0);
        String text = volumePercent + "%";
        if (volumePercent == 0) text = "off";
        volumeIcon.setImageResource(volumePercent == 0 ? R.drawable.ic_volume_off_white : R.drawable.ic_volume_up_white);
        brightnessBox.setVisibility(View.GONE);
        volumeBox.setVisibility(View.VISIBLE);
        volumeText.setVisibility(View.VISIBLE);
        volumeText.setText(text);

        // The mute icon colour is read back from the stream, red at 0 and white otherwise, so it
        // tracks the volume the system actually set.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0) {
            muteButton.setColorFilter(getResources().getColor(R.color.red));
        } else {
            muteButton.setColorFilter(getResources().getColor(R.color.white));
        }
        // The stored volume is what the mute button restores on unmute.
        AppSettings.getInstance(getApplicationContext()).setSavedVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Opens the system screen for this app's draw-over-other-apps permission; request code 2084
     * has no case in onActivityResult.
     */
    private void requestOverlayPermission() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        }
        startActivityForResult(intent, 2084);
    }

    /**
     * Works like playNextVideo for the index onClick just decreased, but a negative index is
     * clamped to 0, so pressing previous on the first video reloads it rather than finishing.
     */
    private void playPreviousVideo() {
        if (player != null) {
            player.stop();
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (resumeHelper.hasVideoId(playlistVideos.get(currentIndex).getVideoId())) {
            final VideoLockDialog dialog = new VideoLockDialog(appContext, playlistVideos.get(currentIndex).getDisplayName(), new PermissionCallback() {
                @Override
                public void onStartFromBeginning() {
                    startPosition = 0L;
                    reloadPlayer();
                }

                @Override
                public void onResumeFromLastPosition() {
                    startPosition = Long.parseLong(resumeHelper.getLastPosition(playlistVideos.get(currentIndex).getVideoId()));
                    reloadPlayer();
                }
            });
            dialog.show();
        } else {
            startPosition = 0L;
            reloadPlayer();
        }
    }

    /**
     * Builds a new adapter over videoList with currentIndex marked and shows it as a one-row
     * horizontal strip. Picking a video releases the current player and builds a new one from the
     * start; the item's more action does nothing here.
     */
    private void showPlaylist() {
        if (playlistAdapter != null) {
            playlistAdapter = null;
        }
        playlistAdapter = new VideoListAdapter(appContext, videoList, currentIndex, new PlaylistCallback() {
            @Override
            public void onMoreClick(ArrayList<VideoModel> videoModelList, VideoModel clickedItem, int itemPosition) {
            }

            @Override
            public void onVideoClick(ArrayList<VideoModel> videoModelList, VideoModel clickedItem, int itemPosition) {
                if (player != null) {
                    player.stop();
                    player.release();
                }
                // Set before configurePlayer, because configurePlayer reads
                // videoList.get(currentIndex) and startPosition; a pick starts at 0.
                currentIndex = itemPosition;
                startPosition = 0L;
                configurePlayer();
                // The title and currentVideo follow the pick, so later position saves go to the
                // right video.
                titleText.setText(clickedItem.getTitle());
                currentVideo = clickedItem;
            }
        });
        playlistView.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        playlistView.setAdapter(playlistAdapter);
    }

    /**
     * Runs once from onCreate: aliases the list, allows sensor rotation and fit mode, loads state,
     * builds the player, wires buttons, sizes the title, attaches the player listener and touch
     * handling, starts the idle timer, colours the mute icon and shows the playlist.
     * initPlaybackState must precede configurePlayer and updateTitleWidth.
     */
    private void setupPlayer() {
        playlistVideos = videoList;
        videoCount = playlistVideos.size();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        cropButton.setImageResource(R.drawable.ic_full);
        resizeMode = 0;

        initPlaybackState();
        configurePlayer();
        setupListeners();
        updateTitleWidth();

        // The listener is added to the player that configurePlayer has just built.
        player.addListener(new Player.EventListener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int reason) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // Any playback error shows a toast and leaves through onBackPressed, which stores
                // the position first.
                Toast.makeText(appContext, "Video not supported", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The whole condition reduces to playWhenReady, so playerPaused is true exactly
                // when playWhenReady is false, whatever the playback state.
                if (playWhenReady && (playbackState == Player.STATE_READY) || playWhenReady) {
                    playerPaused = false;
                } else {
                    playerPaused = true;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters p) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
        gestureDetector.setOnDoubleTapListener(new DoubleTapListener());
        playerView.setClickable(true);
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events the gesture detector reports as handled stop here; onDown and onScroll
                // return true, so presses and drags are consumed.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // Finger up reaches this case because onSingleTapUp, onFling and the
                    // double-tap callbacks return false, so resetGestureState hides the feedback
                    // boxes and clears the baselines after each drag.
                    case MotionEvent.ACTION_UP:
                        resetGestureState();
                        break;
                }
                return false;
            }
        });

        startIdleTimer();
        // The mute icon starts red when the stream is already silent.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0) {
            muteButton.setColorFilter(getResources().getColor(R.color.red));
        } else {
            muteButton.setColorFilter(getResources().getColor(R.color.white));
        }
        showPlaylist();
    }

    /**
     * Routes these buttons to onClick, which tells them apart by identity.
     */
    private void setupListeners() {
        backButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        speedLabel.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);
    }

    /**
     * Hands the whole list, the index and player.getCurrentPosition() to the music service with the
     * "START_FOREGROUND" action, then leaves. When the player opens again, onCreate sends
     * "STOP_FOREGROUND" to a running instance.
     */
    public void startAudioService() {
        // Any running background or music service instance is torn down by calling its onDestroy
        // directly before the new start request is sent.
        if (FormatUtils.isServiceRunning(appContext, backgroundService.getClass())) {
            backgroundService.onDestroy();
        }
        if (FormatUtils.isServiceRunning(appContext, musicService.getClass())) {
            musicService.onDestroy();
        }
        Intent musicIntent = new Intent(Panther_Play_Video_Activity.this, musicService.getClass());
        Bundle bundle = new Bundle();
        // The whole list is serialized so the service can continue through it from videoPosition.
        bundle.putSerializable("videoList", videoList);
        musicIntent.putExtra("Bundle", bundle);
        musicIntent.putExtra("videoPosition", currentIndex);
        musicIntent.putExtra("currentPosition", player.getCurrentPosition());

        musicIntent.setAction("START_FOREGROUND");
        this.startService(musicIntent);
        onBackPressed();
    }

    /**
     * After super.finish, releases the player and cancels the idle timer; onDestroy performs the
     * same cleanup.
     */
    @Override
    public void finish() {
        super.finish();
        if (player != null) {
            player.release();
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Flips the stored night-mode flag and shows the night mode button only while the flag is on.
     * This activity is passed to OptionsDialog as its PlaybackCallback.
     */
    @Override
    public void toggleNightMode() {
        if (AppSettings.getInstance(this).isNightMode()) {
            nightModeButton.setVisibility(View.GONE);
            AppSettings.getInstance(this).setNightMode(false);
        } else {
            nightModeButton.setVisibility(View.VISIBLE);
            AppSettings.getInstance(this).setNightMode(true);
        }
    }

    /**
     * Handler for the positive button of the permission dialog.
     */
    void openAppSettings(DialogInterface dialog, int id) {
        dialog.cancel();
        requestOverlayPermission();
    }

    /**
     * Stores the player position for currentVideo through FormatUtils rather than resumeHelper.
     */
    @Override
    public void saveCurrentPosition() {
        long currentPosition = player.getCurrentPosition();
        FormatUtils.saveResumePosition(appContext, currentPosition, currentVideo.getVideoId());
    }

    /**
     * Handles the return from the overlay permission screen: 1234 came from the background button
     * and 1235 from the music button. If the permission is now granted, the matching handoff
     * starts; otherwise the dialog explains how to grant it. Both codes are sent only on API 23
     * and up, where canDrawOverlays exists.
     */
    @Override
    protected void onActivityResult(int request_code, int result_code, Intent intent) {
        super.onActivityResult(request_code, result_code, intent);
        switch (request_code) {
            case 1234:
                if (Settings.canDrawOverlays(this)) {
                    startBackgroundPlayback();
                } else {
                    showPermissionDialog();
                }
                break;
            case 1235:
                if (Settings.canDrawOverlays(this)) {
                    startAudioService();
                } else {
                    showPermissionDialog();
                }
                break;
        }
    }

    /**
     * Ignored while controls are locked. Otherwise player.getCurrentPosition(), or "0" without a player, is stored
     * for currentVideo before the player is released and RESULT_OK is set.
     */
    @Override
    public void onBackPressed() {
        if (!controlsLocked) {
            // String.valueOf turns either the "0" literal or the long position into the stored
            // string; the next and previous paths read it back with Long.parseLong.
            resumeHelper.saveLastPosition(currentVideo.getVideoId(), String.valueOf(player == null ? "0" : player.getCurrentPosition()));
            if (player != null) {
                player.release();
            }
            // RESULT_OK is returned to an activity that started this one for a result.
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Dispatches every click by comparing v with the button fields.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == lockButton) {
            hideControls();
        } else if (v == nextButton) {
            // The current video's position is stored before the index moves, so the resume prompt
            // can offer it later.
            resumeHelper.saveLastPosition(playlistVideos.get(currentIndex).getVideoId(), String.valueOf(player.getCurrentPosition()));
            currentIndex += 1;
            playNextVideo();
        } else if (v == prevButton) {
            resumeHelper.saveLastPosition(playlistVideos.get(currentIndex).getVideoId(), String.valueOf(player.getCurrentPosition()));
            currentIndex -= 1;
            playPreviousVideo();
        } else if (v == unlockButton) {
            showControls();
        } else if (v == cropButton) {
            // Each press moves fit to fill to zoom and back to fit, keeping resizeMode equal to
            // the mode just set.
            if (resizeMode == 0) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                resizeMode = 3;
                cropButton.setImageResource(R.drawable.ic_fit);
            } else if (resizeMode == 3) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                cropButton.setImageResource(R.drawable.ic_zoom);
                resizeMode = 4;
            } else if (resizeMode == 4) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                cropButton.setImageResource(R.drawable.ic_full);
                resizeMode = 0;
            }
        } else if (v == speedLabel) {
            showSpeedDialog();
        } else if (v == repeatButton) {
            // While repeat-one is on, the player loops the current item and next and previous are
            // tinted and made unclickable; turning it off restores them.
            if (AppSettings.getInstance(getApplicationContext()).isRepeatOne(getApplicationContext())) {
                repeatButton.setImageResource(R.drawable.ic_repeat);
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
                nextButton.setColorFilter(getResources().getColor(R.color.white));
                prevButton.setColorFilter(getResources().getColor(R.color.white));
                nextButton.setClickable(true);
                prevButton.setClickable(true);
                AppSettings.getInstance(getApplicationContext()).setRepeatOne(getApplicationContext(), false);
            } else {
                repeatButton.setImageResource(R.drawable.ic_repeatone);
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
                nextButton.setColorFilter(getResources().getColor(R.color.repeatOnColor));
                prevButton.setColorFilter(getResources().getColor(R.color.repeatOnColor));
                prevButton.setClickable(false);
                nextButton.setClickable(false);
                AppSettings.getInstance(getApplicationContext()).setRepeatOne(getApplicationContext(), true);
            }
        } else if (v == rotateButton) {
            toggleOrientation();
        } else if (v == equalizerButton) {
            // A session id of 0 means the player has no audio session, so a toast is shown instead
            // of the equalizer.
            int audioSessionId = player.getAudioSessionId();
            Log.v("sessionId", "" + audioSessionId);
            if (audioSessionId == 0) {
                Toast.makeText(this, "No Sound", Toast.LENGTH_SHORT).show();
            } else {
                com.bullhead.equalizer.DialogEqualizerFragment.Builder equalizerDialog = com.bullhead.equalizer.DialogEqualizerFragment.newBuilder();
                equalizerDialog.setAudioSessionId(audioSessionId);
                equalizerDialog.themeColor(ContextCompat.getColor(this, R.color.equalizerTheme));
                equalizerDialog.textColor(ContextCompat.getColor(this, R.color.white));
                equalizerDialog.accentAlpha(ContextCompat.getColor(this, R.color.playingCardColor));
                equalizerDialog.darkColor(ContextCompat.getColor(this, R.color.primaryDarkColor));
                equalizerDialog.setAccentColor(ContextCompat.getColor(this, R.color.white));
                equalizerDialog.build().show(getSupportFragmentManager(), "eq");
            }
        } else if (v == muteButton) {
            // Mute sets the stream to 0; unmute restores the volume saved by the last volume drag,
            // or 100 if the stored value is 0.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                muteButton.setColorFilter(getResources().getColor(R.color.red));
            } else {
                muteButton.setColorFilter(getResources().getColor(R.color.white));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, AppSettings.getInstance(getApplicationContext()).getSavedVolume() == 0 ? 100 : AppSettings.getInstance(getApplicationContext()).getSavedVolume(), 0);
            }
        } else if (v == playlistButton) {
            // A fresh adapter is built on each press, so the marked item matches the current
            // currentIndex.
            showPlaylist();
            playlistView.setVisibility(View.VISIBLE);
        } else if (v == moreButton) {
            PopupMenu optionPopup = new PopupMenu(appContext, moreButton);
            optionPopup.getMenuInflater().inflate(R.menu.other_option, optionPopup.getMenu());
            optionPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        // The timer item hides the player controller and slides in the sleep-timer
                        // panel, which becomes visible when the animation starts.
                        case R.id.itemTimer:
                            if (playerView.isControllerVisible()) {
                                playerView.hideController();
                            }
                            Animation slideDownAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_down);
                            slideDownAni.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    timerLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            timerLayout.setAnimation(slideDownAni);
                            break;
                        case R.id.itemOtherOptions:
                            new OptionsDialog(appContext, currentVideo, Panther_Play_Video_Activity.this).show();
                            break;
                        default:
                    }
                    return true;
                }
            });
            optionPopup.show();
        } else if (v == backgroundButton) {
            // On API 23 and up, a missing overlay permission sends the user to the settings screen
            // first and onActivityResult continues the handoff; older versions hand off directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1234);
                } else {
                    startBackgroundPlayback();
                }
            } else {
                startBackgroundPlayback();
            }
        } else if (v == musicPlayButton) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1235);
                } else {
                    startAudioService();
                }
            } else {
                startAudioService();
            }
        }
    }

    /**
     * Recomputes screenWidth for the new orientation and resizes the title; playback state is left
     * as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = displayMetrics.widthPixels;
            setShortTitleWidth();
        } else {
            screenWidth = displayMetrics.heightPixels;
            setFullTitleWidth();
        }
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setFullTitleWidth();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                setShortTitleWidth();
                break;
        }
    }

    /**
     * Builds a full-screen, title-less window, binds views, creates the database helpers and
     * service handles, and tells a running music service to stop foreground playback. It then
     * reads the start index ("position", default 0) and the list (key "videos" inside the "Bundle"
     * extra), records the start video in history and calls setupPlayer at position 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        bindViews();

        // appContext must be set before the helpers and service lookups below, which receive it.
        appContext = this;
        resumeHelper = new ResumeDatabaseHelper(appContext);
        historyHelper = new HistoryDatabaseHelper(appContext);
        backgroundService = BackgroundService.getInstance(appContext);
        musicService = VideoMusicPlayInBg.getInstance(appContext);

        if (FormatUtils.isServiceRunning(appContext, musicService.getClass())) {
            Intent musicIntent = new Intent(appContext, VideoMusicPlayInBg.class);
            musicIntent.setAction("STOP_FOREGROUND");
            this.startService(musicIntent);
        }
        currentIndex = getIntent().getIntExtra("position", 0);
        videoList = (ArrayList<VideoModel>) getIntent().getBundleExtra("Bundle").getSerializable("videos");
        currentVideo = videoList.get(currentIndex);
        historyHelper.insertRecord(currentVideo);
        startPosition = 0L;
        setupPlayer();
    }

    /**
     * Releases the player and cancels both timers when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (sleepCountDown != null) {
            sleepCountDown.cancel();
        }
    }

    /**
     * Leaving the screen unlocks the controls and pauses playback, so on return the player is
     * paused and the controls are usable.
     */
    @Override
    public void onPause() {
        if (controlsLocked) {
            showControls();
        }
        if (player.isPlaying()) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    /**
     * Reapplies repeat-one from AppSettings to the player and the repeat icon each time the screen
     * comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean repeatOne = AppSettings.getInstance(getApplicationContext()).isRepeatOne(getApplicationContext());
        player.setRepeatMode(repeatOne ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        repeatButton.setImageResource(repeatOne ? R.drawable.ic_repeatone : R.drawable.ic_repeat);
    }

    /**
     * Handles the sleep-timer panel entries: each is reset to white and the chosen one is
     * highlighted. Off cancels a running countdown; a minute entry starts a countdown only if it
     * differs from sleepMinutes, so tapping the active choice keeps its remaining time. The panel
     * closes after any choice.
     */
    public void onTimerSet(View view) {
        timerOffText.setTextColor(getResources().getColor(R.color.white));
        timerMin15Text.setTextColor(getResources().getColor(R.color.white));
        timerMin30Text.setTextColor(getResources().getColor(R.color.white));
        timerMin45Text.setTextColor(getResources().getColor(R.color.white));
        timerMin60Text.setTextColor(getResources().getColor(R.color.white));
        switch (view.getId()) {
            case R.id.tvTimerOff:
                timerOffText.setTextColor(getResources().getColor(R.color.timerSetColor));
                // sleepMinutes returns to 0 only when a countdown exists to cancel.
                if (sleepCountDown != null) {
                    sleepCountDown.cancel();
                    sleepCountDown = null;
                    sleepTimerText.setVisibility(View.GONE);
                    sleepMinutes = 0;
                }
                break;
            case R.id.timerMin15:
                timerMin15Text.setTextColor(getResources().getColor(R.color.timerSetColor));
                if (sleepMinutes != 15) {
                    sleepMinutes = 15;
                    startSleepTimer();
                }
                break;
            case R.id.timerMin30:
                timerMin30Text.setTextColor(getResources().getColor(R.color.timerSetColor));
                if (sleepMinutes != 30) {
                    sleepMinutes = 30;
                    startSleepTimer();
                }
                break;
            case R.id.timerMin45:
                timerMin45Text.setTextColor(getResources().getColor(R.color.timerSetColor));
                if (sleepMinutes != 45) {
                    sleepMinutes = 45;
                    startSleepTimer();
                }
                break;
            case R.id.timerMin60:
                timerMin60Text.setTextColor(getResources().getColor(R.color.timerSetColor));
                if (sleepMinutes != 60) {
                    sleepMinutes = 60;
                    startSleepTimer();
                }
                break;
            default:
                break;
        }
        timerLayout.setVisibility(View.GONE);
    }

    /**
     * Releases the old player and builds a new one for playlistVideos.get(currentIndex) from
     * startPosition with the current speed, then refreshes the label and title. Callers set
     * startPosition first.
     */
    void reloadPlayer() {
        // stop and then release free the old player before the new instance replaces the field.
        player.stop();
        player.release();
        player = new SimpleExoPlayer.Builder(appContext, new DefaultRenderersFactory(getBaseContext())).setTrackSelector(new DefaultTrackSelector(appContext)).setLoadControl(new DefaultLoadControl()).build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(appContext, Util.getUserAgent(appContext, "TikTok"));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(playlistVideos.get(currentIndex).getVideoUri()));
        player.prepare(mediaSource);
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        player.seekTo(startPosition);
        // Speed comes from playbackParams, so a change made in the speed dialog carries over to
        // the next video.
        player.setPlaybackParameters(playbackParams);
        speedLabel.setText(String.format("%sX", playbackSpeed));
        titleText.setText(playlistVideos.get(currentIndex).getTitle());
        // currentVideo follows the index, so back, save and the background handoff use the new
        // video.
        currentVideo = playlistVideos.get(currentIndex);
    }

    /**
     * Turns one-finger drags on the player into volume, brightness or seek changes. The first
     * scroll event of each drag fixes its direction and side, so a drag that drifts keeps its
     * original meaning.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {
        private boolean isSideGesture;
        private boolean isScrolling;
        private boolean isHorizontalScroll;

        @Override
        public boolean onDown(MotionEvent event) {
            // Marks the start of a new drag, so onScroll decides direction and side afresh.
            isScrolling = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each press toggles the controller, using the player view's activated state.
                if (playerView.isActivated()) playerView.hideController();
                else playerView.showController();
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            // deltaY is measured from the drag's first point as a fraction of the player height,
            // positive when moving up; deltaX is in pixels, positive when moving left.
            float mOldX = event1.getX(), mOldY = event1.getY();
            float deltaY = (mOldY - event2.getY()) / playerView.getHeight();
            float deltaX = (mOldX - event2.getX());
            if (isScrolling) {
                // Decided once per drag from its first step: a mostly horizontal start means seek,
                // and a start on the right half of screenWidth means volume rather than
                // brightness.
                isHorizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                isSideGesture = mOldX > screenWidth / 2.0f;
                isScrolling = false;
            }
            if (!isHorizontalScroll) {
                if (!controlsLocked) {
                    if (isSideGesture) {
                        adjustVolume(deltaY);
                    } else {
                        adjustBrightness(deltaY);
                    }
                }
            } else {
                if (!controlsLocked) {
                    float deltaX2 = deltaX / playerView.getWidth();
                    // The sign is flipped so that dragging right seeks forward.
                    seekByGesture(-deltaX2);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.e("Fling", "onFling: ");
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap anywhere on the video closes the sleep-timer panel and the playlist strip.
            timerLayout.setVisibility(View.GONE);
            playlistView.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Double taps reuse the player's own rewind and fast-forward buttons.
     */
    private class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float x = e.getX();
            // The right half of screenWidth fast-forwards and the left half rewinds, through
            // performClick, so the step size is whatever those buttons use.
            View doubleTab = x > (screenWidth / 2.0f) ? fastForwardButton : rewindButton;
            doubleTab.performClick();
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }
}
