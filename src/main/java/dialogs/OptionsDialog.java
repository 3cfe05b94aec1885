/*
 * Shows a dialog that names the current video and offers two actions, each passed to the
 * PlaybackCallback given at construction. The video and callback are fixed when the dialog is
 * built and are only read in onCreate, once its views exist. After either action the dialog closes
 * itself.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.zaldeRio.videoplayer.R;

import callbacks.PlaybackCallback;
import model.VideoModel;

/**
 * The player's other options for the current video: night mode and saving the position.
 */
public class OptionsDialog extends Dialog {
    private final VideoModel video;
    private final PlaybackCallback callback;

    public OptionsDialog(Context context, VideoModel video, PlaybackCallback callback) {
        super(context);
        this.video = video;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_options);
        ((TextView) findViewById(R.id.tvVideoName)).setText(video.getDisplayName());
        // The callback runs before dismiss, so the player's action happens first and then the
        // dialog closes; each tap triggers exactly one callback method.
        findViewById(R.id.tvNightMode).setOnClickListener(v -> {
            callback.toggleNightMode();
            dismiss();
        });
        findViewById(R.id.tvSavePosition).setOnClickListener(v -> {
            callback.saveCurrentPosition();
            dismiss();
        });
    }
}
