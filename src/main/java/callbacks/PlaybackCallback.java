package callbacks;

/**
 * The player's actions that OptionsDialog offers.
 */
public interface PlaybackCallback {
    void toggleNightMode();

    void saveCurrentPosition();
}
