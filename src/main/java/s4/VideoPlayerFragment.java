/*
 * Builds the home screen's two lists, folders from the media store and the watch history from its
 * database, and turns taps on them into new screens. onCreateView binds both RecyclerViews and
 * fills them at once. The reload methods replace each adapter wholesale and can be called again
 * later. A folder tap sends the folder's path and name to the video list. A video tap sends the
 * whole list in a Bundle, plus the tapped position, to the player.
 */
package s4;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldeRio.videoplayer.Activity.Panther_Play_Video_Activity;
import com.zaldeRio.videoplayer.Activity.Panther_Video_List_Activity;
import com.zaldeRio.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.video.db.HistoryDatabaseHelper;
import app.videos.FolderAdapter;
import app.videos.FolderInfo;
import app.videos.HistoryAdapter;
import listeners.FolderSelectListener;
import listeners.PlaylistCallback;
import model.VideoModel;

/**
 * The home screen: the folders that hold videos, and the watch history. Both open their screen
 * for result 1002, so the host activity reloads them on return.
 */
public class VideoPlayerFragment extends Fragment implements FolderSelectListener, PlaylistCallback {
    private RecyclerView folderList;
    private RecyclerView historyList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_player, container, false);
        folderList = view.findViewById(R.id.rcvFolders);
        folderList.setLayoutManager(new LinearLayoutManager(getContext()));
        historyList = view.findViewById(R.id.rcvHistory);
        // History scrolls sideways; the folder list uses the default vertical layout.
        historyList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Both reloads set adapters on the fields assigned above, so they must come after the
        // views are bound.
        reloadFolders();
        reloadHistory();
        return view;
    }

    /**
     * Groups the media store's videos by folder: the name is the folder's own name, the path its
     * path ending in "/".
     */
    public void reloadFolders() {
        // LinkedHashMap keeps folders in the order they were first seen, and the query is sorted
        // by DATA, so that is path order. Example: /a/x.mp4, /a/y.mp4 and /b/z.mp4 give /a with a
        // count of 2, then /b with a count of 1. The key is the parent path without a trailing
        // slash.
        Map<String, FolderInfo> folders = new LinkedHashMap<>();
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATA)) {
            // query can return null, and the loop treats that as no rows.
            while (cursor != null && cursor.moveToNext()) {
                File folder = new File(cursor.getString(0)).getParentFile();
                FolderInfo folderInfo = folders.get(folder.getPath());
                if (folderInfo == null) {
                    folderInfo = new FolderInfo();
                    folderInfo.setName(folder.getName());
                    // The trailing "/" gives the form getFolderVideos expects for its LIKE filter
                    // on the folder path.
                    folderInfo.setPath(folder.getPath() + "/");
                    folders.put(folder.getPath(), folderInfo);
                }
                folderInfo.incrementCount();
            }
        }
        // A new adapter is built on each call, so a reload throws away the previous list.
        folderList.setAdapter(new FolderAdapter(requireContext(), new ArrayList<>(folders.values()), this));
    }

    public void reloadHistory() {
        historyList.setAdapter(new HistoryAdapter(requireContext(), new HistoryDatabaseHelper(requireContext()).getAllRecords(), this));
    }

    @Override
    public void onFolderSelected(String name, String path) {
        Intent intent = new Intent(requireContext(), Panther_Video_List_Activity.class);
        intent.putExtra("FolderPath", path);
        intent.putExtra("FolderName", name);
        // Started from the activity, not the fragment, so result 1002 comes back to the activity's
        // onActivityResult.
        requireActivity().startActivityForResult(intent, 1002);
    }

    @Override
    public void onVideoClick(ArrayList<VideoModel> videos, VideoModel video, int position) {
        Intent intent = new Intent(requireContext(), Panther_Play_Video_Activity.class);
        Bundle bundle = new Bundle();
        // ArrayList and VideoModel are both Serializable, so the whole list goes in as one extra.
        bundle.putSerializable("videos", videos);
        intent.putExtra("Bundle", bundle);
        intent.putExtra("position", position);
        requireActivity().startActivityForResult(intent, 1002);
    }

    @Override
    public void onMoreClick(ArrayList<VideoModel> videos, VideoModel video, int position) {
    }
}
