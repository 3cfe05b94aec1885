/*
 * Plays a list of VideoModel entries in the background with ExoPlayer, controlled from a custom
 * notification. A START_FOREGROUND intent supplies the list, start index and position, builds the
 * player, and posts the notification through startForeground() once a thumbnail loads.
 * Notification buttons send actions back by PendingIntent. Previous and next step through the list
 * with wraparound and rebuild the player, play and pause swap their icons, and STOP_FOREGROUND
 * releases the player and stops the service. The RemoteViews, the built Notification and
 * currentIndex are shared by these actions and the thumbnail callbacks.
 */
package com.zaldeRio.videoplayer.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.zaldeRio.videoplayer.Other.FormatUtils;
import com.zaldeRio.videoplayer.R;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import java.util.ArrayList;

import com.google.android.exoplayer2.util.Util;

import model.VideoModel;

import settings.AppSettings;

public class VideoMusicPlayInBg extends Service {

    /**
     * Static, so every getInstance() call and every onCreate() overwrites it.
     */
    private static Context appContext;
    private static VideoMusicPlayInBg instance;
    private SimpleExoPlayer player;
    private ArrayList<VideoModel> videoList;
    /**
     * Index into videoList. It is set from the "videoPosition" extra (0 when absent) and wrapped
     * at the list ends by playNext() and playPrevious().
     */
    private int currentIndex;
    private PlaybackParameters playbackParameters;
    /**
     * Start position for the first preparePlayer() only. preparePlayer() resets it to 0 after
     * seeking.
     */
    private long playbackPosition;
    /**
     * One RemoteViews serves as the notification's content and big content. Text, image and icon
     * changes reach the shade only when the notification is posted again.
     */
    private RemoteViews notificationView;
    private NotificationManager notificationManager;
    /**
     * Built in showNotification()'s thumbnail callback and null until then, so
     * updateNotification() posts nothing before that callback runs.
     */
    private Notification notification;
    public String channelId;
    private NotificationCompat.Builder notificationBuilder;
    private final static CharSequence channelName = "Player Notification";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static VideoMusicPlayInBg getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new VideoMusicPlayInBg();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        super.onCreate();
        // Speed from AppSettings, with pitch fixed at 1.0, applied to every player that
        // preparePlayer() builds.
        playbackParameters = new PlaybackParameters(AppSettings.getInstance(appContext).getPlaybackSpeed(), 1.0f);
        // Created in onCreate(), so the actions can change it whether or not the notification has
        // been posted.
        notificationView = new RemoteViews(getPackageName(), R.layout.notification_small_video_music);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_FOREGROUND is the only branch that sets videoList. The next and previous actions
        // read the list, so they rely on it having run first.
        if ("START_FOREGROUND".equals(intent.getAction())) {
            Bundle bundle = intent.getBundleExtra("Bundle");
            // Cast from the bundle's Serializable to a list of VideoModel.
            videoList = (ArrayList<VideoModel>) bundle.getSerializable("videoList");
            currentIndex = intent.getIntExtra("videoPosition", 0);
            playbackPosition = intent.getLongExtra("currentPosition", 0);
            preparePlayer();
            showNotification();
        } else if ("ACTION_NEXT_PLAY".equals(intent.getAction())) {
            playNext();
        } else if ("ACTION_PLAY".equals(intent.getAction())) {
            play();
        } else if ("ACTION_PAUSE".equals(intent.getAction())) {
            pause();
        } else if ("ACTION_PREV_PLAY".equals(intent.getAction())) {
            playPrevious();
        } else if ("STOP_FOREGROUND".equals(intent.getAction())) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            // true also removes the notification shown by startForeground().
            stopForeground(true);
            stopSelf();
            stopService(new Intent(this, VideoMusicPlayInBg.class));
        }
        return START_STICKY;
    }


    private PendingIntent playNext() {
        // Example with 3 videos: index 2 becomes 3, which wraps to 0.
        currentIndex++;
        if (currentIndex >= videoList.size()) {
            currentIndex = 0;
        }
        preparePlayer();
        updateNotification();
        return null;
    }

    private PendingIntent pause() {
        // Does nothing before a player exists. Otherwise it swaps the pause icon for play and
        // re-posts the notification.
        if (player != null) {
            player.setPlayWhenReady(false);
            notificationView.setViewVisibility(R.id.ivPause, View.GONE);
            notificationView.setViewVisibility(R.id.ivPlay, View.VISIBLE);
            updateNotification();
        }
        return null;
    }


    private PendingIntent play() {
        if (player != null) {
            player.setPlayWhenReady(true);
            notificationView.setViewVisibility(R.id.ivPlay, View.GONE);
            notificationView.setViewVisibility(R.id.ivPause, View.VISIBLE);
            updateNotification();
        }
        return null;
    }

    private PendingIntent playPrevious() {
        // Example with 3 videos: index 0 becomes -1, which wraps to 2.
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = videoList.size() - 1;
        }
        preparePlayer();
        updateNotification();
        return null;
    }

    /**
     * Once FormatUtils.loadThumbnail delivers the bitmap, sets the current name and thumbnail and
     * re-posts under id 101, the id used by startForeground(), replacing the shown notification.
     */
    private void updateNotification() {
        FormatUtils.loadThumbnail(appContext, Uri.parse(videoList.get(currentIndex).getThumbPath()) , new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // currentIndex is read when the callback runs, so the name and image follow the
                // index at that moment.
                notificationView.setTextViewText(R.id.tvVideoName, videoList.get(currentIndex).getDisplayName());
                notificationView.setImageViewBitmap(R.id.thumbnailVideo, bitmap);

                if (notificationManager != null) {
                    if (notification != null) {
                        notificationManager.notify(101, notification);
                    }

                }
            }
        });
    }


    /**
     * Releases any previous player and builds a new one for videoList[currentIndex] that starts
     * playing at once. That is why the icons are set to show pause.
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

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(videoList.get(currentIndex).getThumbPath()));

        player.prepare(mediaSource);

        player.setPlayWhenReady(true);
        notificationView.setViewVisibility(R.id.ivPlay, View.GONE);
        notificationView.setViewVisibility(R.id.ivPause, View.VISIBLE);
        player.setPlaybackParameters(playbackParameters);
        player.seekTo(playbackPosition);
        // Only the first start uses the handed-over position; next and previous start at 0.
        playbackPosition = 0;
        // With repeat off, the STATE_ENDED branch restarts the same video at 0 rather than moving
        // to the next entry.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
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

                // Playback ended: start over from the beginning.
                if (playbackState == Player.STATE_ENDED) {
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
                // Stops the player only if playback was requested, then shows the toast on every
                // error. The notification icons are left as they are.
                if (player != null && player.getPlayWhenReady()) {
                    player.stop();
                }
                Toast.makeText(appContext, "Video format not supported", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates the notification channel on Android O and later, wires the five buttons to actions
     * of this service, and posts the notification once the first thumbnail loads.
     */
    public void showNotification() {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        channelId = getPackageName();
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setDescription("Player Notifications");
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(appContext, channelId);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // Priority applies below Android O; from O on, the channel's IMPORTANCE_DEFAULT governs.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setContent(notificationView);

        // One intent is reused for every button; setAction() changes it before each getService()
        // call.
        Intent intent = new Intent(VideoMusicPlayInBg.this, VideoMusicPlayInBg.class);

        // All five PendingIntents share request code 0, but their actions differ, so
        // Intent.filterEquals treats them as distinct and each button keeps its own action.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent.setAction("ACTION_PREV_PLAY"), 0);
        notificationView.setOnClickPendingIntent(R.id.ivPrevioue, pendingIntent);


        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent.setAction("ACTION_PLAY"), 0);
        notificationView.setOnClickPendingIntent(R.id.ivPlay, pendingIntent);

        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent.setAction("ACTION_PAUSE"), 0);
        notificationView.setOnClickPendingIntent(R.id.ivPause, pendingIntent);

        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent.setAction("ACTION_NEXT_PLAY"), 0);
        notificationView.setOnClickPendingIntent(R.id.ivNext, pendingIntent);

        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent.setAction("STOP_FOREGROUND"), 0);
        notificationView.setOnClickPendingIntent(R.id.ivClose, pendingIntent);


        // The notification is built, and the service made foreground, only inside this callback
        // after the bitmap arrives.
        FormatUtils.loadThumbnail(appContext, Uri.parse(videoList.get(currentIndex).getThumbPath()), new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                notificationView.setTextViewText(R.id.tvVideoName, videoList.get(currentIndex).getDisplayName());
                notificationView.setImageViewBitmap(R.id.thumbnailVideo, bitmap);
                notification = notificationBuilder.build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The big content view uses the same RemoteViews, so the expanded notification
                    // matches the collapsed one.
                    notification.bigContentView = notificationView;
                }
                // Id 101 is shared with updateNotification(), whose notify() calls replace this
                // notification.
                startForeground(101, notification);
            }
        });

    }

}
