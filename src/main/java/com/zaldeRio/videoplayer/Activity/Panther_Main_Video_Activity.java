/*
 * Hosts VideoPlayerFragment in a frame container and asks for storage permission when created.
 * Three events make that same fragment instance reload its folders and then its history: a granted
 * permission result, an activity result for request 1002, and a configuration change. The first
 * two can arrive only after the permission request or a launched activity returns.
 */
package com.zaldeRio.videoplayer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.zaldeRio.videoplayer.Other.PopupSettings;
import com.zaldeRio.videoplayer.R;

import s4.VideoPlayerFragment;

public class Panther_Main_Video_Activity extends Activity_Base 
{
    private FrameLayout fragmentContainer;
    private FragmentTransaction fragmentTransaction;
    private LinearLayout mainLayout;
    /**
     * Created once for each activity instance. onCreate places this exact instance in the
     * container, so the reload calls reach the fragment that is shown.
     */
    VideoPlayerFragment videoFragment = new VideoPlayerFragment();

    Activity activity;
    String videoFragmentTag = "fragmentVideo";

    private void bindViews() {
        this.fragmentContainer = (FrameLayout) findViewById(R.id.flFragmentVideo);
        ImageView ivBackground = (ImageView) findViewById(R.id.ivBackground);
        this.mainLayout = (LinearLayout) findViewById(R.id.llMainLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null checks skip this until onCreate has bound the container. For request 1002 and
        // for every configuration change, the fragment reloads its folders and then its history.
        if (requestCode == 1002 && this.fragmentContainer != null && this.videoFragment != null) {
            this.videoFragment.reloadFolders();
            this.videoFragment.reloadHistory();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 100 is PopupSettings.requestStoragePermission; once reading is granted, the
        // fragment lists what it could not read before.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first entry of grantResults is checked.
            this.videoFragment.reloadFolders();
            this.videoFragment.reloadHistory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The same guard as in onActivityResult, written as a negation.
        if (!(this.fragmentContainer == null || this.videoFragment == null)) {
            this.videoFragment.reloadFolders();
            this.videoFragment.reloadHistory();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_main);
        bindViews();

        activity = this;
        // The permission answer arrives later in onRequestPermissionsResult, after the fragment
        // transaction below has been committed.
        PopupSettings.requestStoragePermission(this);

        this.fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in the container and adds this one under
        // videoFragmentTag.
        this.fragmentTransaction.replace(this.fragmentContainer.getId(), this.videoFragment, this.videoFragmentTag);
        // commit schedules the transaction, so the fragment is attached later and not during this
        // call.
        this.fragmentTransaction.commit();
        this.fragmentContainer.setVisibility(View.VISIBLE);
        // The main layout fills its parent.
        this.mainLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
    }

}
