package r4;

import android.content.ContentUris;
import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldeRio.videoplayer.R;

import java.io.File;

import model.VideoModel;
import t4.VideoListRefreshListener;

/**
 * The options of one video in the folder list: its name, and Delete.
 */
public class VideoOptionsSheet extends BottomSheetDialog {
    private final VideoModel video;
    private final VideoListRefreshListener listener;

    public VideoOptionsSheet(Context context, int theme, VideoModel video, VideoListRefreshListener listener) {
        super(context, theme);
        this.video = video;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sheet_video_options);
        ((TextView) findViewById(R.id.tvVideoName)).setText(video.getDisplayName());
        findViewById(R.id.tvDelete).setOnClickListener(v -> {
            // Removes the file, then its media store row, so the reload no longer finds it.
            new File(video.getThumbPath()).delete();
            getContext().getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(video.getVideoId())), null, null);
            listener.reloadVideosDelayed();
            dismiss();
        });
    }
}
