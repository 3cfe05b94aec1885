/*
 * Stores the last playback position per video id in VideoResume.db, with both values kept as
 * strings. saveLastPosition is the write path: it asks hasVideoId, then updates the existing row
 * through updateLastPosition or inserts a new one. getLastPosition reads the value back and falls
 * back to "0". The schema has no uniqueness constraint on the id, so one row per video holds only
 * while every write goes through saveLastPosition.
 */
package app.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ResumeDatabaseHelper extends SQLiteOpenHelper {
    public static String tableName = "ResumeVideo";

    public static String videoIdColumn = "Video_id";
    public static String lastPositionColumn = "Last_position";

    public ResumeDatabaseHelper(Context context) {
        super(context, "VideoResume.db", null, 1);
    }

    public boolean hasVideoId(String str) {
        // Any number of rows with this id counts as present.
        Cursor rawQuery = getReadableDatabase().rawQuery("select * from " + tableName + " where " + videoIdColumn + "=?", new String[]{str}, null);
        if (rawQuery.getCount() <= 0) {
            rawQuery.close();
            return false;
        }
        rawQuery.close();
        return true;
    }

    // Returns "0" when no position is stored for the video.
    public String getLastPosition(String str) {
        String str2 = "0";
        if (hasVideoId(str)) {
            Cursor rawQuery = getReadableDatabase().rawQuery("select * from " + tableName + " where " + videoIdColumn + "=?", new String[]{String.valueOf(str)}, null);
            rawQuery.moveToFirst();
            // If several rows share the id, each pass overwrites str2, so the last row returned
            // wins.
            while (!rawQuery.isAfterLast()) {
                str2 = rawQuery.getString(rawQuery.getColumnIndex(lastPositionColumn));
                rawQuery.moveToNext();
            }
            rawQuery.close();
        }
        return str2;
    }

    /**
     * Updates the existing row when the id is present and returns that result; otherwise inserts a
     * new row and returns whether the insert succeeded.
     */
    public boolean saveLastPosition(String str, String str2) {
        // Checking first keeps a single row per id; for a known id the result is true only if the
        // update changed at least one row.
        if (hasVideoId(str)) {
            return updateLastPosition(str, str2);
        }
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(videoIdColumn, str);
        contentValues.put(lastPositionColumn, str2);
        try {
            return writableDatabase.insert(tableName, null, contentValues) != -1;
        } catch (Exception e) {
            new RuntimeException("Database DataInsert Exception ", e);
        }
        return false;
    }

    public boolean updateLastPosition(String str, String str2) {
        boolean z = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(lastPositionColumn, str2);
            // update returns the number of changed rows: every row with this id gets the new
            // position, and zero means no row matched.
            if (getReadableDatabase().update(tableName, contentValues, videoIdColumn + "=?", new String[]{str}) > 0) {
                z = true;
            }
            return z;
        } catch (Exception e) {
            new RuntimeException("Database DataUpdate Exception", e);
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        try {
            // Both columns are NOT NULL, so a null id or position makes the insert in
            // saveLastPosition return -1 and the method return false.
            sQLiteDatabase.execSQL("CREATE TABLE " + tableName + " (id INTEGER  PRIMARY KEY AUTOINCREMENT," + videoIdColumn + " VARCHAR(255) NOT NULL," + lastPositionColumn + " VARCHAR(255) NOT NULL)");
        } catch (Exception e) {
            Log.e("DB", "onCreate: " + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        try {
            // A version change erases every saved position.
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
            onCreate(sQLiteDatabase);
        } catch (Exception e) {
            Log.e("DB", "onUpgrade: " + e.toString());
        }
    }
}
