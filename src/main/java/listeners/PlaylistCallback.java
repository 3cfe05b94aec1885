package listeners;

import java.util.ArrayList;

import model.VideoModel;

/**
 * Taps on a row of a video list: the whole list, the tapped video and its position.
 */
public interface PlaylistCallback {
    void onVideoClick(ArrayList<VideoModel> videos, VideoModel video, int position);

    void onMoreClick(ArrayList<VideoModel> videos, VideoModel video, int position);
}
