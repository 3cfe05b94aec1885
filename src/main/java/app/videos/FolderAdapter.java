/*
 * Shows a list of FolderInfo entries in a RecyclerView, one row per folder with its name and video
 * count, and reports a tapped row's name and path to a FolderSelectListener. The adapter keeps the
 * caller's list as given rather than copying it, so later changes to that list show only after the
 * adapter is notified. Each bind attaches a new FolderClickListener tied to that row's FolderInfo,
 * so a recycled row reports the folder it was last bound to.
 */
package app.videos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldeRio.videoplayer.R;

import java.util.ArrayList;

import listeners.FolderSelectListener;
import settings.AppSettings;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    FolderSelectListener listener;
    private final ArrayList<FolderInfo> folders;

    public FolderAdapter(Context context, ArrayList<FolderInfo> list, FolderSelectListener listener) {
        this.folders = list;
        this.listener = listener;
        // Loads the shared AppSettings once while the adapter is built; the adapter keeps no
        // reference to it afterwards.
        AppSettings.getInstance(context).load();
    }

    @Override
    public int getItemCount() {
        return this.folders.size();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder viewHolder, int i) {
        FolderInfo folderInfo = this.folders.get(i);
        // The storage root is shown under a friendly label instead of its raw path
        viewHolder.title.setText(folderInfo.getPath().equalsIgnoreCase("/storage/emulated/0/") ? "Internal Memory" : folderInfo.getName());
        // Only counts above one take the plural: 3 gives "3 Videos", while 1 gives "1 Video".
        viewHolder.count.setText(folderInfo.getCount() > 1 ? folderInfo.getCount() + " Videos" : folderInfo.getCount() + " Video");
        viewHolder.itemView.setOnClickListener(new FolderClickListener(folderInfo));
    }

    /**
     * Keeps the FolderInfo from bind time, so a click hands over that folder's name and path
     * without looking up a position later.
     */
    private class FolderClickListener implements View.OnClickListener {
        final FolderInfo folder;

        FolderClickListener(FolderInfo folderInfo) {
            this.folder = folderInfo;
        }

        @Override
        public void onClick(View view) {
            listener.onFolderSelected(folder.getName(), folder.getPath());
        }
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the small folder row without attaching it, because RecyclerView attaches the
        // row itself.
        return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tab_folder_small, viewGroup, false));
    }

    /**
     * Caches the title and count views so that binding does not search the row again.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView count;
        public FolderViewHolder(View view) {
            super(view);
            ImageView imageView = (ImageView) view.findViewById(R.id.ivFolder);
            this.title = (TextView) view.findViewById(R.id.tvFolderName);
            this.count = (TextView) view.findViewById(R.id.tvVideosCount);
        }
    }
}
