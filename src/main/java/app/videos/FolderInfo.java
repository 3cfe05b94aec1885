/*
 * Serializable holder for one folder's name, path and video count; the count starts at zero and
 * grows by one on each incrementCount call, and name and path stay null until set.
 */
package app.videos;

import java.io.Serializable;

public class FolderInfo implements Serializable {
    int count = 0;
    String name;
    String path;

    public void incrementCount() {
        this.count++;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public int getCount() {
        return this.count;
    }

    public void setPath(String str) {
        this.path = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    // Accepted but not stored
    public void setSubtitle(String str) {

    }
}
