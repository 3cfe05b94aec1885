/*
 * Keeps a watch history in History.db as one row of text columns per VideoModel. insertRecord
 * first asks hasRecord and refuses ids already present, getAllRecords rebuilds VideoModel objects
 * from every row and reverses the order the query returned them in, and clearRecords empties the
 * table. The static column names feed both the CREATE statement in onCreate and every query, so
 * renaming one changes schema and lookups together, while an existing database keeps its old
 * columns until onUpgrade runs after a version bump.
 */
package app.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zaldeRio.videoplayer.Other.FormatUtils;
import model.VideoModel;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {
    /**
     * These statics are public and not final, so reassigning one changes the SQL built by every
     * later call.
     */
    public static String tableName = "History";

    public static String videoIdColumn = "strVideoId";
    public static String folderNameColumn = "strFolderName";
    public static String thumbPathColumn = "strTumbPath";
    public static String displayNameColumn = "strDisplayName";
    public static String sizeColumn = "strSize";
    public static String durationColumn = "strDuration";
    public static String dateModificationColumn = "strDateModification";
    public static String titleColumn = "strTitle";
    public static String videoUriColumn = "strVideoUri";
    public static String resolutionColumn = "strResolution";
    public static String orientationColumn = "strOrientation";

    /**
     * Passed to FormatUtils.isAvailable when filtering records in getAllRecords.
     */
    Context context;

    public HistoryDatabaseHelper(Context context) {
        // File name and schema version 1; raising the version makes SQLiteOpenHelper call
        // onUpgrade, which drops all stored history.
        super(context, "History.db", null, 1);
        this.context = context;
    }

    public boolean hasRecord(String str) {
        // The video id is bound as a ? argument, and any number of matching rows counts as
        // present.
        Cursor rawQuery = getReadableDatabase().rawQuery("select * from " + tableName + " where " + videoIdColumn + "=?", new String[]{str}, null);
        if (rawQuery.getCount() <= 0) {
            rawQuery.close();
            return false;
        }
        rawQuery.close();
        return true;
    }

    public void clearRecords() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        try {
            // DELETE removes every row but keeps the table; with AUTOINCREMENT the id counter
            // keeps counting from its previous value.
            readableDatabase.execSQL("delete from " + tableName);
        } catch (Exception e) {
            new RuntimeException("Delete record Exception", e);
        }
    } 

    // Newest records first; only records accepted by FormatUtils are returned.
    public ArrayList<VideoModel> getAllRecords() {
        ArrayList<VideoModel> arrayList = new ArrayList<>();
       Cursor  rawQuery = getReadableDatabase().rawQuery("select * from " + tableName, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the first loop
        // pass returns an empty list.
        rawQuery.moveToFirst();
        while (true) {
            VideoModel videoModel;
            if (rawQuery.isAfterLast()) {
                rawQuery.close();
                // Reversal happens once, after all rows are read: rows returned as A, B, C come
                // back as C, B, A.
                Collections.reverse(arrayList);
                return arrayList;
            }
            videoModel = new VideoModel();

            videoModel.setVideoId(rawQuery.getString(rawQuery.getColumnIndex(videoIdColumn)));
            videoModel.setFolderName(rawQuery.getString(rawQuery.getColumnIndex(folderNameColumn)));
            videoModel.setThumbPath(rawQuery.getString(rawQuery.getColumnIndex(thumbPathColumn)));
            videoModel.setDisplayName(rawQuery.getString(rawQuery.getColumnIndex(displayNameColumn)));
            videoModel.setSize(rawQuery.getString(rawQuery.getColumnIndex(sizeColumn)));
            videoModel.setDuration(rawQuery.getString(rawQuery.getColumnIndex(durationColumn)));
            videoModel.setDateModification(rawQuery.getString(rawQuery.getColumnIndex(dateModificationColumn)));
            videoModel.setTitle(rawQuery.getString(rawQuery.getColumnIndex(titleColumn)));
            videoModel.setVideoUri(rawQuery.getString(rawQuery.getColumnIndex(videoUriColumn)));
            videoModel.setResolution(rawQuery.getString(rawQuery.getColumnIndex(resolutionColumn)));
            // Orientation is stored as text and parsed back to an int; a stored value that is not
            // a decimal integer makes parseInt throw NumberFormatException out of this method.
            videoModel.setOrientation(Integer.parseInt(rawQuery.getString(rawQuery.getColumnIndex(orientationColumn))));

            // Filtering is only in memory: a rejected row stays in the table and is skipped again
            // on every read.
            if (FormatUtils.isAvailable(context, videoModel.getThumbPath())) {
                arrayList.add(videoModel);
            }
            rawQuery.moveToNext();
        }
    }

    /**
     * Returns false and leaves the stored row unchanged when the video id is already present, and
     * false when the insert fails.
     */
    public boolean insertRecord(VideoModel videoModel) {
        // Uniqueness comes only from this query before the insert; the schema itself accepts
        // repeated video ids.
        if (hasRecord(videoModel.getVideoId())) {
            return false;
        }
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(videoIdColumn, videoModel.getVideoId());
        contentValues.put(folderNameColumn, videoModel.getFolderName());
        contentValues.put(thumbPathColumn, videoModel.getThumbPath());
        contentValues.put(displayNameColumn, videoModel.getDisplayName());
        contentValues.put(sizeColumn, videoModel.getSize());
        contentValues.put(durationColumn, videoModel.getDuration());
        contentValues.put(dateModificationColumn, videoModel.getDateModification());
        contentValues.put(titleColumn, videoModel.getTitle());
        contentValues.put(videoUriColumn, videoModel.getVideoUri());
        contentValues.put(resolutionColumn, videoModel.getResolution());

         // The orientation lands in a VARCHAR column, which SQLite stores with text affinity;
         // getAllRecords reads it as a string and parses it.
         contentValues.put(orientationColumn,videoModel.getOrientation());
        try {
            // insert returns the new row id, or -1 when it fails, for example when a null value
            // hits a NOT NULL column.
            return writableDatabase.insert(tableName, null, contentValues) != -1;
        } catch (Exception e) {
            new RuntimeException("Database DataInsert Exception ", e);
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        try {
            // Every data column is VARCHAR(255) NOT NULL, SQLite does not enforce the 255 length,
            // and the AUTOINCREMENT id is never read by this class.
            sQLiteDatabase.execSQL("CREATE TABLE " + tableName + " (id INTEGER  PRIMARY KEY AUTOINCREMENT," + videoIdColumn + " VARCHAR(255) NOT NULL," + folderNameColumn + " VARCHAR(255) NOT NULL," + thumbPathColumn + " VARCHAR(255) NOT NULL," + displayNameColumn + " VARCHAR(255) NOT NULL," + sizeColumn + " VARCHAR(255) NOT NULL," + durationColumn + " VARCHAR(255) NOT NULL," + dateModificationColumn + " VARCHAR(255) NOT NULL," + titleColumn + " VARCHAR(255) NOT NULL," + videoUriColumn + " VARCHAR(255) NOT NULL," + resolutionColumn + " VARCHAR(255) NOT NULL," + orientationColumn + " VARCHAR(255) NOT NULL)");
        } catch (Exception e) {
            // A failed CREATE is only logged, so the database is left without the History table.
            Log.e("DB", "onCreate: " + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        try {
            // Upgrading discards all history and recreates an empty table from the current column
            // names.
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
            onCreate(sQLiteDatabase);
        } catch (Exception e) {
            Log.e("DB", "onUpgrade: " + e.toString());
        }
    }
}
