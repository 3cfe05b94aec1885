/*
 * Shows videos as a RecyclerView list of thumbnail rows with durations, where the selected row
 * gets the primary colour background and every other row a translucent black one. Tapping a row
 * reports it to the PlaylistCallback, then moves the selection to that row and rebinds every row
 * so the old highlight clears and the new one appears. selectedPosition is the only state shared
 * between binding and the click handler.
 */
package app.videos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaldeRio.videoplayer.Other.FormatUtils;
import com.zaldeRio.videoplayer.R;

import java.util.ArrayList;

import app.video.db.VideoDatabaseHelper;
import listeners.PlaylistCallback;
import model.VideoModel;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListViewHolder> {
    Context context;
    PlaylistCallback listener;
    /**
     * Index of the highlighted row; it stays 0 unless the constructor is given another value.
     */
    int selectedPosition = 0;
    ArrayList<VideoModel> items = new ArrayList<>();

    /**
     * selectedPosition marks the row highlighted first. It is not range-checked, so a value outside the list
     * highlights no row.
     */
    public VideoListAdapter(Context context, ArrayList<VideoModel> items, int selectedPosition, PlaylistCallback listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
        new VideoDatabaseHelper(context);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(VideoListViewHolder viewHolder, int i) {
        VideoModel videoModel = this.items.get(i);
        // Highlight the currently selected video
        if (this.selectedPosition == i) {
            // Both branches set a colour, so a recycled row never keeps the highlight from the row
            // it showed before.
            viewHolder.rootLayout.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimary));
        } else {
            viewHolder.rootLayout.setBackgroundColor(this.context.getResources().getColor(R.color.blackTransParent80));
        }
        Glide.with(this.context).load(videoModel.getThumbPath()).placeholder(R.drawable.place_holder_video).centerCrop().into(viewHolder.thumbnail);
        // Duration is parsed with Long.parseLong, so a value that is not a decimal number throws
        // NumberFormatException during bind.
        viewHolder.duration.setText(FormatUtils.formatDuration(Long.parseLong(videoModel.getDuration())));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the selection moves, so while it runs selectedPosition
                // still holds the previously highlighted row.
                VideoListAdapter.this.listener.onVideoClick(VideoListAdapter.this.items, videoModel, i);
                VideoListAdapter.this.selectedPosition = i;
                // Every row is rebound because both the old and the new highlighted rows change:
                // tapping row 3 while row 0 is selected turns row 0 translucent and row 3 primary.
                VideoListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public VideoListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_list, viewGroup, false));
    }

    /**
     * Caches the root layout for the background colour plus the thumbnail and duration views.
     */
    public class VideoListViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        ImageView thumbnail;
        TextView duration;

        public VideoListViewHolder(View itemView) {
            super(itemView);
            this.rootLayout = (RelativeLayout) itemView.findViewById(R.id.rlMain);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.ivVideoThumb);
            this.duration = (TextView) itemView.findViewById(R.id.tvVideoDuration);
        }
    }
}
