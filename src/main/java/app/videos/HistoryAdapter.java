/*
 * Shows videos as a RecyclerView of thumbnail rows with durations, and hands a tapped row back to
 * a PlaylistCallback together with the whole list and the row's position. Glide loads each
 * thumbnail from the model's thumb path and shows a placeholder drawable until it arrives. The
 * adapter reads from the list it was given, so changes to that list appear only after the adapter
 * is notified.
 */
package app.videos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaldeRio.videoplayer.Other.FormatUtils;
import com.zaldeRio.videoplayer.R;

import java.util.ArrayList;

import app.video.db.VideoDatabaseHelper;
import listeners.PlaylistCallback;
import model.VideoModel;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    Context context;
    PlaylistCallback listener;
    /**
     * This empty list is replaced by the constructor's argument, which is kept as given and not
     * copied.
     */
    ArrayList<VideoModel> items = new ArrayList<>();

    public HistoryAdapter(Context context, ArrayList<VideoModel> items, PlaylistCallback listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        new VideoDatabaseHelper(context);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder viewHolder, int i) {
        VideoModel videoModel = this.items.get(i);
        Glide.with(this.context).load(videoModel.getThumbPath()).placeholder(R.drawable.place_holder_video).centerCrop().into(viewHolder.thumbnail);
        // Duration is held as a string and parsed to a long before formatting, so a value that is
        // not a decimal number throws NumberFormatException during bind.
        viewHolder.duration.setText(FormatUtils.formatDuration(Long.parseLong(videoModel.getDuration())));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the full list, the tapped model and the position captured when this row
                // was bound.
                HistoryAdapter.this.listener.onVideoClick(HistoryAdapter.this.items, videoModel, i);
            }
        });
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the history row without attaching it, because RecyclerView attaches the row
        // itself.
        return new HistoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history, viewGroup, false));
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView duration;
        public HistoryViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.ivVideoThumb);
            this.duration = (TextView) itemView.findViewById(R.id.tvVideoDuration);
        }
    }
}
