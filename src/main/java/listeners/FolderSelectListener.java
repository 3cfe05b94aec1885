package listeners;

/**
 * A tap on a folder row: the folder's own name and its path, ending in "/", as FolderInfo holds
 * them.
 */
public interface FolderSelectListener {
    void onFolderSelected(String name, String path);
}
