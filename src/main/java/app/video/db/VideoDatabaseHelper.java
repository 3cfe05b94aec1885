/*
 * Defines the schema of VideoFav.db, version 1: a single table whose columns mirror the video
 * fields stored in the history table, each kept as VARCHAR(255) NOT NULL text beside an
 * AUTOINCREMENT id. Only creation and recreation of the table happen here; no queries are defined,
 * so reads and writes have to be built from the public static table and column names.
 */
package app.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class VideoDatabaseHelper extends SQLiteOpenHelper {
    /**
     * These names differ from HistoryDatabaseHelper's (video_id against strVideoId, and so on), so
     * SQL written for one table does not run against the other.
     */
    public static String tableName = "VideoTable";

    public static String videoIdColumn = "video_id";
    public static String folderNameColumn = "folderName";
    public static String thumbPathColumn = "thumbPath";
    public static String displayNameColumn = "displayName";
    public static String sizeColumn = "size";
    public static String durationColumn = "duration";
    public static String dateModificationColumn = "dateModification";
    public static String titleColumn = "title";
    public static String videoUriColumn = "videoUri";
    public static String resolutionColumn = "resolution";
    public static String orientationColumn = "orientation";

    public VideoDatabaseHelper(Context context) {
        // File name and version 1; raising the version makes SQLiteOpenHelper call onUpgrade.
        super(context, "VideoFav.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.execSQL("CREATE TABLE " + tableName + " (id INTEGER  PRIMARY KEY AUTOINCREMENT," + videoIdColumn + " VARCHAR(255) NOT NULL," + folderNameColumn + " VARCHAR(255) NOT NULL," + thumbPathColumn + " VARCHAR(255) NOT NULL," + displayNameColumn + " VARCHAR(255) NOT NULL," + sizeColumn + " VARCHAR(255) NOT NULL," + durationColumn + " VARCHAR(255) NOT NULL," + dateModificationColumn + " VARCHAR(255) NOT NULL," + titleColumn + " VARCHAR(255) NOT NULL," + videoUriColumn + " VARCHAR(255) NOT NULL," + resolutionColumn + " VARCHAR(255) NOT NULL," + orientationColumn + " VARCHAR(255) NOT NULL)");
        } catch (Exception e) {
            // Failures are logged under the "DB" tag and not rethrown, so a failed create leaves
            // the file without this table.
            Log.e("DB", "onCreate: " + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        try {
            // Upgrading drops the table with all its rows before recreating it; no data is carried
            // over.
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
            onCreate(sQLiteDatabase);
        } catch (Exception e) {
            Log.e("DB", "onUpgrade: " + e.toString());
        }
    }
}
