/*
 * Shows the videos of one folder as a single-column list and starts their playback. onCreate reads
 * the folder extras, begins a native banner ad load and calls loadVideos. loadVideos fills the
 * shared videos field off the main thread and then builds a fresh adapter around it. A tap on a
 * video may first show an interstitial ad when a network is available. The delayed reload callback
 * repeats loadVideos with the sort settings read when it fires. The result from the player
 * refreshes the existing rows.
 */
package com.zaldeRio.videoplayer.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.zaldeRio.videoplayer.Other.FormatUtils;
import com.zaldeRio.videoplayer.R;
import com.zaldeRio.videoplayer.Service.BackgroundService;
import com.zaldeRio.videoplayer.Splash.AdUtils;
import com.zaldeRio.videoplayer.Splash.MyApplication;

import java.util.ArrayList;

import app.videos.VideoTabAdapter;

import r4.VideoOptionsSheet;

import model.VideoModel;

import listeners.PlaylistCallback;
import t4.VideoListRefreshListener;

import settings.AppSettings;

/**
 * Lists the videos of the folder given in the "FolderPath" extra. A chosen video is played either
 * in the player activity or through BackgroundService, depending on FormatUtils.isServiceRunning for the service
 * class.
 */
public class Panther_Video_List_Activity extends AppCompatActivity implements PlaylistCallback, VideoListRefreshListener, View.OnClickListener {

    RecyclerView recyclerView;
    VideoTabAdapter adapter;
    public Context context;
    /**
     * loadVideos clears this list and then replaces the reference. The adapter receives whatever
     * list this field holds when setupRecyclerView runs.
     */
    ArrayList<VideoModel> videos = new ArrayList<>();
    private String folderPath;
    private String folderName;
    private TextView titleView;
    /**
     * Always 0 in this class; it is passed to each new adapter.
     */
    int viewMode = 0;
    private ImageView backButton;
    /**
     * Reassigned from BackgroundService.getInstance on each video tap.
     */
    private BackgroundService backgroundService;
    InterstitialAd interstitialAd;

    /**
     * Fills the banner ad container when the ad loads, and hides cv_native_ad2 on an error.
     * adViews is a one-slot array that holds the inflated ad view.
     */
    class NativeBannerAdListener implements NativeAdListener {

        final NativeBannerAd ad;
        final Context context;
        final NativeAdLayout adLayout;
        final LinearLayout[] adViews;

        NativeBannerAdListener(NativeBannerAd ad, Context context, LinearLayout[] linearLayouts, NativeAdLayout adLayout) {
            this.ad = ad;
            this.context = context;
            this.adViews = linearLayouts;
            this.adLayout = adLayout;
        }

        @Override
        public void onMediaDownloaded(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {

            Log.e("diversity", "onError: " + adError.getErrorMessage());

            CardView cv_native_ad = findViewById(R.id.cv_native_ad2);
            cv_native_ad.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded(Ad ad) {

            Log.e("divrsity", "onAdLoaded: " + ad);

            CardView cv_native_ad = findViewById(R.id.cv_native_ad2);
            cv_native_ad.setVisibility(View.VISIBLE);

            NativeBannerAd nativeBannerAd = this.ad;
            // Unregistering first means a repeated load does not leave the ad bound to an earlier
            // inflated view.
            nativeBannerAd.unregisterView();

            // Add the Ad view into the ad container.
            adViews[0] = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.s_ad_unit_fb_banner_native, adLayout, false);
            adLayout.removeAllViews();
            adLayout.addView(adViews[0]);

            // Create native UI using the ad metadata.
            RelativeLayout adChoicesContainer = adViews[0].findViewById(R.id.ad_choices_container);
            AdOptionsView s_adOptionsView = new AdOptionsView(context, nativeBannerAd, adLayout, AdOptionsView.Orientation.HORIZONTAL, 20);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(s_adOptionsView, 0);

            TextView nativeAdTitle = adViews[0].findViewById(R.id.native_ad_title);
            TextView nativeAdSocialContext = adViews[0].findViewById(R.id.native_ad_social_context);
            TextView nativeAdSponsoredLabel = adViews[0].findViewById(R.id.native_ad_sponsored_label);
            MediaView nativeAdIconView = adViews[0].findViewById(R.id.native_icon_view);
            Button nativeAdCallToAction = adViews[0].findViewById(R.id.native_ad_call_to_action);

            nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
            nativeAdCallToAction.setVisibility(
                    nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
            nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
            nativeAdSponsoredLabel.setText("Sponsored");

            // Register the call-to-action button as the clickable view for the ad
            ArrayList<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdCallToAction);
            // Only the call-to-action button is registered as clickable. The icon view is passed
            // as the ad's media view.
            nativeBannerAd.registerViewForInteraction(
                    adViews[0],
                    nativeAdIconView,
                    clickableViews);
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * Starts an asynchronous load of a native banner ad with all media cached. The outcome arrives
     * in NativeBannerAdListener, which receives this same ad object and the target layout.
     */
    private void loadNativeBannerAd(Context context, NativeAdLayout nativeAdLayout) {

        NativeBannerAd nativeBannerAd = new NativeBannerAd(context, MyApplication.amNativeAdId);
        NativeAdListener nativeAdLIstener = new NativeBannerAdListener(nativeBannerAd, context, new LinearLayout[1], nativeAdLayout);

        NativeAdBase.NativeAdLoadConfigBuilder withAdListener = nativeBannerAd.buildLoadAdConfig().withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).withAdListener(nativeAdLIstener);

        nativeBannerAd.loadAd(withAdListener.build());
    }

    private void bindViews() {
        this.backButton = (ImageView) findViewById(R.id.ivBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going through onBackPressed means closing with the back button also sets
                // RESULT_OK.
                Panther_Video_List_Activity.this.onBackPressed();
            }
        });
        this.titleView = (TextView) findViewById(R.id.tvFolderName);
        this.recyclerView = (RecyclerView) findViewById(R.id.rcvVideos);
    }

    private void setupRecyclerView() {
        // A new adapter is built each time, so it is handed the list most recently assigned by
        // loadVideos.
        this.adapter = new VideoTabAdapter(this.context, this.videos, this.viewMode, this);
        // A grid with a span count of 1 lays the videos out as one vertical column.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 1, RecyclerView.VERTICAL, false));
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Loads the folder's videos off the main thread. onPreExecute clears the current list, and the
     * rows shown, on the UI thread before the load starts. If FormatUtils.getFolderVideos throws, the list stays empty and an empty
     * grid is shown.
     */
    void loadVideos(final String sortType, final String sortOrder)
    {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // This reads context and folderPath, which onCreate sets before its first call
                    // to loadVideos.
                    videos = FormatUtils.getFolderVideos(context, folderPath, sortType, sortOrder);
                } catch (Exception e) {
                    Log.e("Panther_Video_List_Activity", "loadVideos: " + e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the UI thread after the background load, including when that load threw.
                setupRecyclerView();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                videos.clear();
                // The shown adapter holds this list, so it is told at once.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    public void onMoreClick(ArrayList<VideoModel> videoList, VideoModel videoModel, int position) {
        // The sheet receives the tapped video and this activity. videoList and position are not
        // used here.
        VideoOptionsSheet videoOptionsSheet = new VideoOptionsSheet(this.context, R.style.AppBottomSheetDialogTheme, videoModel, this);
        videoOptionsSheet.show();
    }

    @Override
    public void onVideoClick(ArrayList<VideoModel> videoList, VideoModel videoModel, int position)
    {
        // When AdUtils.isNetworkConnected(this) is true, the video opens only after the interstitial is dismissed
        // or fails to load. Both paths then play it the same way as the no-ad branch.
        if (AdUtils.isNetworkConnected(this))
        {
            // The non-cancelable dialog stays up until the interstitial is dismissed or fails to
            // load. Both of those callbacks dismiss it.
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.ads_dialog);
            dialog.setCancelable(false);
            dialog.show();

            // Stored in a field so that onAdLoaded can show it. A new ad object is created for
            // every tap.
            this.interstitialAd = new InterstitialAd(this, MyApplication.interstitialAdId);

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener()
            {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("Panther_Video_List_Activity", "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.e("Panther_Video_List_Activity", "Interstitial ad dismissed.");
                    dialog.dismiss();

                    // The service is looked up after the ad closes, so the choice reflects the
                    // service state at that moment.
                    backgroundService = BackgroundService.getInstance(context);
                    // If FormatUtils.isServiceRunning is false, the whole list and the tapped position go to the
                    // player activity. Otherwise the service is restarted with just this video
                    // from position 0.
                    if (!FormatUtils.isServiceRunning(context, backgroundService.getClass())) {

                        Intent intent = new Intent(context, Panther_Play_Video_Activity.class);
                        Bundle bundle = new Bundle();
                        // The whole list is sent, and the position extra picks which video starts.
                        bundle.putSerializable("videos", videoList);
                        intent.putExtra("Bundle", bundle);
                        intent.putExtra("position", position);
                        try {
                            // Request code 1001 is matched in onActivityResult, which calls
                            // adapter.notifyDataSetChanged() on RESULT_OK.
                            startActivityForResult(intent, 1001);
                        } catch (Exception e) {
                            Log.e("EXEXEX", "onVideoItemClickListner: " + e.toString());
                        }
                    } else {
                        backgroundService.onDestroy();
                        Intent intent = new Intent(context, backgroundService.getClass());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("videoModel", videoModel);
                        intent.putExtra("Bundle", bundle);
                        intent.putExtra("currentPosition", 0);
                        context.startService(intent);
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Panther_Video_List_Activity", "Interstitial ad failed to load: " + adError.getErrorMessage());
                    dialog.dismiss();
                    backgroundService = BackgroundService.getInstance(context);
                    if (!FormatUtils.isServiceRunning(context, backgroundService.getClass()))
                    {

                        Intent intent = new Intent(context, Panther_Play_Video_Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("videos", videoList);
                        intent.putExtra("Bundle", bundle);
                        intent.putExtra("position", position);
                        try {
                            startActivityForResult(intent, 1001);
                        } catch (Exception e) {
                            Log.e("EXEXEX", "onVideoItemClickListner: " + e.toString());
                        }
                    } else {
                        backgroundService.onDestroy();
                        Intent intent = new Intent(context, backgroundService.getClass());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("videoModel", videoModel);
                        intent.putExtra("Bundle", bundle);
                        intent.putExtra("currentPosition", 0);
                        context.startService(intent);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d("Panther_Video_List_Activity", "Interstitial ad is loaded and ready to be displayed!");
                    // The ad is shown as soon as it loads. Its dismissal then triggers playback.
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d("Panther_Video_List_Activity", "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d("Panther_Video_List_Activity", "Interstitial ad impression logged!");
                }
            };

            // The load is asynchronous, so this method returns while the dialog waits for a
            // callback.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());

        }
        else
            {
            // Same choice as in the ad callbacks, without an ad. The service path returns early,
            // so the activity path runs only when FormatUtils.isServiceRunning is false.
            this.backgroundService = BackgroundService.getInstance(this.context);
            if (FormatUtils.isServiceRunning(this.context, this.backgroundService.getClass())) {
                this.backgroundService.onDestroy();
                Intent intent = new Intent(this.context, this.backgroundService.getClass());
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoModel", videoModel);
                intent.putExtra("Bundle", bundle);
                intent.putExtra("currentPosition", 0);
                this.context.startService(intent);
                return;
            }

            Intent intent = new Intent(this.context, Panther_Play_Video_Activity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("videos", videoList);
            intent.putExtra("Bundle", bundle);
            intent.putExtra("position", position);
            try {
                startActivityForResult(intent, 1001);
            } catch (Exception e) {
                Log.e("EXEXEX", "onVideoItemClickListner: " + e.toString());
            }

        }
    }

    @Override
    public void reloadVideosDelayed() {
        // new Handler() binds to the looper of the calling thread, so this must be called on a
        // thread that has one. The sort column and order are read when the 5000 ms delay ends, not
        // when the reload is scheduled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Panther_Video_List_Activity videoListActivity = Panther_Video_List_Activity.this;
                videoListActivity.loadVideos(AppSettings.getInstance(videoListActivity.context).getVideoSortColumn(), AppSettings.getInstance(Panther_Video_List_Activity.this.context).getVideoSortOrder());
            }
        }, 5000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1001 is the request code used when starting the player.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Refreshes the existing rows in place without reloading the folder.
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the activity that started this one that the list was closed normally.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_list);
        bindViews();
        this.context = this;

        // The ad load starts before the extras are checked, so it also runs when the activity then
        // finishes.
        loadNativeBannerAd(this, findViewById(R.id.native_banner_ad_container2));

        // A missing extra becomes an empty string, so a missing path and an empty path both lead
        // to the toast and finish below.
        this.folderPath = getIntent().hasExtra("FolderPath") ? getIntent().getStringExtra("FolderPath") : "";
        if (this.folderPath != null && !this.folderPath.isEmpty()) {
            this.folderName = getIntent().hasExtra("FolderName") ? getIntent().getStringExtra("FolderName") : "Video Folder";
            // The path is compared ignoring case, but exactly otherwise. For example,
            // "/storage/emulated/0" without the trailing slash shows folderName instead.
            this.titleView.setText(this.folderPath.equalsIgnoreCase("/storage/emulated/0/") ? "Internal Memory" : this.folderName);
            loadVideos(AppSettings.getInstance(this.context).getVideoSortColumn(), AppSettings.getInstance(this.context).getVideoSortOrder());

        } else {
            Toast.makeText(this.context, "Failed to get Videos", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
