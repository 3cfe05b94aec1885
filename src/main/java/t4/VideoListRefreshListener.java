package t4;

/**
 * Told when the shown videos changed on disk, so the list reloads a little later.
 */
public interface VideoListRefreshListener {
    void reloadVideosDelayed();
}
