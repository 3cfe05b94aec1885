/*
 * Holds one video's media store fields as a plain mutable record, with one getter and setter per
 * field. It is Serializable, so a whole list of them fits in a Bundle for the player. Every field
 * except orientation is text, so sizes, durations and dates arrive as strings and callers parse
 * them when they need numbers.
 */
package model;

import java.io.Serializable;

/**
 * One video as the media store, the history and the player pass it around; thumbPath is the video
 * file's path.
 */
public class VideoModel implements Serializable {
    /**
     * The media store row id as text; VideoOptionsSheet parses it with Long.parseLong to build the
     * content URI it deletes.
     */
    private String videoId;
    private String folderName;
    private String thumbPath;
    private String displayName;
    /**
     * Size in bytes, duration in milliseconds and date in seconds, all as text; getFolderVideos
     * stores "0" in each when its column is null.
     */
    private String size;
    private String duration;
    private String dateModification;
    private String title;
    private String videoUri;
    private String resolution;
    /**
     * The only int field; the history keeps it too, and DatabaseTest reads back 90 after inserting
     * it.
     */
    private int orientation;

    public String getVideoId() {
        return this.videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSize() {
        return this.size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDateModification() {
        return this.dateModification;
    }

    public void setDateModification(String dateModification) {
        this.dateModification = dateModification;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUri() {
        return this.videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public String getResolution() {
        return this.resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
