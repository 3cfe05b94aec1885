package listeners;

/**
 * A tap on a folder row: its name (the folder's path, ending in "/") and its path (the folder's own
 * name), as FolderInfo holds them.
 */
public interface FolderSelectListener {
    void onFolderSelected(String name, String path);
}
