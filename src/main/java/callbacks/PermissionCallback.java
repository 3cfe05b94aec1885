package callbacks;

/**
 * The answer to the resume question for a video that has a saved position.
 */
public interface PermissionCallback {
    void onStartFromBeginning();

    void onResumeFromLastPosition();
}
