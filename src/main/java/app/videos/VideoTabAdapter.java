/*
 * Shows videos as a RecyclerView of detailed rows with thumbnail, duration, display name, size and
 * modification date, each formatted by FormatUtils from numeric strings in the VideoModel. A row
 * has two tap targets: the more icon goes to the PlaylistCallback's onMoreClick and the rest of
 * the row to onVideoClick, each with the full list, the model and the position bound. Unlike the
 * other video lists here, Glide loads these thumbnails without centre cropping.
 */
package app.videos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaldeRio.videoplayer.Other.FormatUtils;
import com.zaldeRio.videoplayer.R;

import java.util.ArrayList;

import listeners.PlaylistCallback;
import model.VideoModel;

public class VideoTabAdapter extends RecyclerView.Adapter<VideoTabAdapter.VideoTabViewHolder> {
    Context context;
    PlaylistCallback listener;
    ArrayList<VideoModel> items = new ArrayList<>();

    public VideoTabAdapter(Context context, ArrayList<VideoModel> items, int viewMode, PlaylistCallback listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(VideoTabViewHolder viewHolder, int i) {
        VideoModel videoModel = this.items.get(i);
        Glide.with(this.context).load(videoModel.getThumbPath()).placeholder(R.drawable.place_holder_video).into(viewHolder.thumbnail);
        // Duration, size and modification date are each parsed with Long.parseLong, so any of them
        // that is not a decimal number throws NumberFormatException and stops the bind.
        viewHolder.duration.setText(FormatUtils.formatDuration(Long.parseLong(videoModel.getDuration())));
        viewHolder.name.setText(videoModel.getDisplayName());
        viewHolder.size.setText(FormatUtils.formatSize(Long.parseLong(videoModel.getSize())));
        viewHolder.creationDate.setText(FormatUtils.formatDate(Long.parseLong(videoModel.getDateModification())));
        // The more icon has its own click listener and takes the tap itself, so tapping it calls
        // onMoreClick rather than the row's onVideoClick.
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoTabAdapter.this.listener.onMoreClick(VideoTabAdapter.this.items, videoModel, i);
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoTabAdapter.this.listener.onVideoClick(VideoTabAdapter.this.items, videoModel, i);
            }
        });
    }

    @Override
    public VideoTabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the small video row without attaching it, because RecyclerView attaches the row
        // itself.
        return new VideoTabViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tab_videos_small, viewGroup, false));
    }

    /**
     * Holds the six views bound per row, found once when the row is created so binding does not
     * search the layout again.
     */
    public class VideoTabViewHolder extends RecyclerView.ViewHolder {
        TextView creationDate;
        TextView duration;
        TextView name;
        ImageView moreButton;
        TextView size;
        ImageView thumbnail;

        public VideoTabViewHolder(View view) {
            super(view);
            LinearLayout llMainLayout = (LinearLayout) view.findViewById(R.id.llMainLayout);
            this.thumbnail = (ImageView) view.findViewById(R.id.ivVideoThumb);
            this.duration = (TextView) view.findViewById(R.id.tvVideoDuration);
            this.name = (TextView) view.findViewById(R.id.tvVideoName);
            this.moreButton = (ImageView) view.findViewById(R.id.ivMore);
            this.size = (TextView) view.findViewById(R.id.tvSize);
            this.creationDate = (TextView) view.findViewById(R.id.tvCreationDate);
        }
    }
}
