package com.zaldeRio.videoplayer.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import b3.p_2;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.zaldeRio.videoplayer.Other.FormatUtils;
import com.zaldeRio.videoplayer.R;

import f2.b0_2;
import f2.b1_2;
import f2.c0_2;
import f2.c1_2;
import f2.p0_2;
import f2.s0_2;

import java.util.ArrayList;

import p3.h0_2;

import model.VideoModel;

import settings.AppSettings;

/**
 * Service that plays a list of videos and shows a custom notification with previous, play, pause,
 * next and close. Each notification button arrives as a start intent with its own action.
 */
public class VideoMusicPlayInBg extends Service {

    private static Context appContext;
    private static VideoMusicPlayInBg instance;
    private b1_2 player;
    private ArrayList<VideoModel> videoList;
    private int currentIndex;
    private p0_2 playbackParameters;
    private long playbackPosition;
    private RemoteViews notificationView;
    private NotificationManager notificationManager;
    private Notification notification;
    public String channelId;
    private NotificationCompat.Builder notificationBuilder;
    private final static CharSequence channelName = "Player Notification";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Overwrites the shared static context on every call, even when the instance already exists.
     */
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
        playbackParameters = new p0_2(AppSettings.getInstance(appContext).getPlaybackSpeed(), 1.0f);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // A single RemoteViews is reused for every update. Changes to it appear only when the
        // notification is posted again.
        notificationView = new RemoteViews(getPackageName(), R.layout.notification_small_video_music);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_FOREGROUND must carry a "Bundle" extra holding "videoList". The player is prepared
        // before the notification, which also reads videoList.
        if (intent.getAction() == "START_FOREGROUND") {
            Bundle bundle = intent.getBundleExtra("Bundle");
            videoList = (ArrayList<VideoModel>) bundle.getSerializable("videoList");
            currentIndex = intent.getIntExtra("videoPosition", 0);
            playbackPosition = intent.getLongExtra("currentPosition", 0);
            preparePlayer();
            showNotification();
        } else if (intent.getAction() == "ACTION_NEXT_PLAY") {
            playNext();
        } else if (intent.getAction() == "ACTION_PLAY") {
            play();
        } else if (intent.getAction() == "ACTION_PAUSE") {
            pause();
        } else if (intent.getAction() == "ACTION_PREV_PLAY") {
            playPrevious();
        } else if (intent.getAction() == "STOP_FOREGROUND") {
            if (player != null && player.s()) {
                player.b0();
                player.G0();
                player = null;
            }
            // Removes the ongoing notification before the service stops.
            stopForeground(true);
            stopSelf();
            stopService(new Intent(this, VideoMusicPlayInBg.class));
        }
        return START_STICKY;
    }


    /**
     * Wraps around: after the last item, playback continues at index 0.
     */
    private PendingIntent playNext() {
        currentIndex++;
        if (currentIndex >= videoList.size()) {
            currentIndex = 0;
        }
        preparePlayer();
        updateNotification();
        return null;
    }

    private PendingIntent pause() {
        if (player != null) {
            player.d(false);
            notificationView.setViewVisibility(R.id.ivPause, View.GONE);
            notificationView.setViewVisibility(R.id.ivPlay, View.VISIBLE);
            updateNotification();
        }
        return null;
    }


    private PendingIntent play() {
        if (player != null) {
            player.d(true);
            notificationView.setViewVisibility(R.id.ivPlay, View.GONE);
            notificationView.setViewVisibility(R.id.ivPause, View.VISIBLE);
            updateNotification();
        }
        return null;
    }

    /**
     * Wraps around: before index 0, playback continues at the last item.
     */
    private PendingIntent playPrevious() {
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = videoList.size() - 1;
        }
        preparePlayer();
        updateNotification();
        return null;
    }

    private void updateNotification() {
        // Reposts only after showNotification's callback has built the notification; before that,
        // nothing is posted.
        FormatUtils.loadThumbnail(appContext, Uri.parse(videoList.get(currentIndex).getPath()) , new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // Reads currentIndex when the thumbnail arrives, so an index change during loading
                // shows the newer name.
                notificationView.setTextViewText(R.id.tvVideoName, videoList.get(currentIndex).getName());
                notificationView.setImageViewBitmap(R.id.thumbnailVideo, bitmap);

                if (notificationManager != null) {
                    if (notification != null) {
                        // Id 101 matches startForeground, so this replaces the foreground
                        // notification instead of adding a second one.
                        notificationManager.notify(101, notification);
                    }

                }
            }
        });
    }


    private void preparePlayer() {

        if (player != null) {
            if (player.s()) {
                player.b0();
                player.G0();
                player = null;
            }
        }

        player = c0_2.a(appContext);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(appContext,
                h0_2.T(appContext, "TikTok"));

        p_2 mediaSource = new p_2.b_2(dataSourceFactory)
                .a(Uri.parse(videoList.get(currentIndex).getPath()));

        player.E0(mediaSource);

        player.d(true);
        // Sets the buttons to the playing state; this becomes visible on the next post.
        notificationView.setViewVisibility(R.id.ivPlay, View.GONE);
        notificationView.setViewVisibility(R.id.ivPause, View.VISIBLE);
        player.J0(playbackParameters);
        player.a0(playbackPosition);
        player.y(0);
        player.A(new s0_2.a_2() {
            @Override
            public void v(c1_2 timeline, int reason) {

            }

            @Override
            public void F(b3.c0_2 trackGroups, n3.h_2 trackSelections) {

            }

            @Override
            public void n(c1_2 timeline, Object manifest, int reason) {

            }

            @Override
            public void g(boolean isLoading) {

            }

            @Override
            public void Q(boolean isLoading) {

            }

            @Override
            public void c(int playbackState) {

            }

            @Override
            public void f(boolean playWhenReady, int playbackState) {

                // 4: playback ended, start over from the beginning
                if (playbackState == 4) {
                    player.a0(0);
                    player.d(true);
                }
            }

            @Override
            public void e(int reason) {

            }

            @Override
            public void r() {

            }

            @Override
            public void h(int repeatModere) {

            }

            @Override
            public void I(boolean shuffleModeEnabled) {

            }

            @Override
            public void d(p0_2 playbackParameters) {

            }

            @Override
            public void o(b0_2 error) {
                if (player != null && player.s()) {
                    player.b0();
                }
                Toast.makeText(appContext, "Video format not supported", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showNotification() {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The package name serves as the channel id; the channel is created only from API 26 on.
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
        notificationBuilder.i(R.mipmap.ic_launcher);
        notificationBuilder.h(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.d(Notification.CATEGORY_SERVICE);
        notificationBuilder.c(false);
        notificationBuilder.j(System.currentTimeMillis());
        notificationBuilder.f(-1);
        notificationBuilder.e(notificationView);

        Intent intent = new Intent(VideoMusicPlayInBg.this, VideoMusicPlayInBg.class);

        // All five PendingIntents share request code 0 and one component. They stay distinct only
        // because the action is part of Intent equality.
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


        // startForeground runs only inside this callback, so the notification stays null until the
        // thumbnail loads.
        FormatUtils.loadThumbnail(appContext, Uri.parse(videoList.get(currentIndex).getPath()), new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                notificationView.setTextViewText(R.id.tvVideoName, videoList.get(currentIndex).getName());
                notificationView.setImageViewBitmap(R.id.thumbnailVideo, bitmap);
                notification = notificationBuilder.a();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The expanded view is this same notificationView, so changes to it show up on
                    // reposts.
                    notification.bigContentView = notificationView;
                }
                startForeground(101, notification);
            }
        });

    }

}
