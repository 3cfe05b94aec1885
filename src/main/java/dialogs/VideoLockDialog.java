/*
 * Asks the resume question for one video. It shows the video's name and two buttons, and each
 * button reports the choice to the PermissionCallback and then closes the dialog. The name and
 * callback are set once at construction and wired to views in onCreate, so no answer can arrive
 * before the dialog is shown.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.zaldeRio.videoplayer.R;

import callbacks.PermissionCallback;

/**
 * Asks whether the named video starts over or resumes where it was left.
 */
public class VideoLockDialog extends Dialog {
    private final String videoName;
    private final PermissionCallback callback;

    public VideoLockDialog(Context context, String videoName, PermissionCallback callback) {
        super(context);
        this.videoName = videoName;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_resume);
        ((TextView) findViewById(R.id.tvVideoName)).setText(videoName);
        // Each button calls one callback method and then dismisses, so the caller gets the answer
        // before the dialog goes away.
        findViewById(R.id.btnStartOver).setOnClickListener(v -> {
            callback.onStartFromBeginning();
            dismiss();
        });
        findViewById(R.id.btnResume).setOnClickListener(v -> {
            callback.onResumeFromLastPosition();
            dismiss();
        });
    }
}
