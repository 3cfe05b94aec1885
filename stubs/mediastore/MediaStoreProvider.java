// A stand-in for the Android media store (authority "media"), used under Robolectric, which has
// none: the tests and the start command register it. It is not the real media store.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the videos found under the folder named by the system property {@link #ROOT_PROPERTY}
 * from an in-memory table with the MediaStore.Video.Media columns, rescanned on every call.
 */
public class MediaStoreProvider extends ContentProvider {
    /** System property naming the folder to scan for videos. */
    public static final String ROOT_PROPERTY = "mediastore.root";

    private static final String TABLE = "video";
    private static final String ID_IS = Media._ID + " = ?";
    private static final List<String> EXTENSIONS =
            Arrays.asList("mp4", "m4v", "3gp", "mkv", "webm", "avi", "mov");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Media.DATA + " TEXT UNIQUE, "
                + Media.DISPLAY_NAME + " TEXT, "
                + Media.TITLE + " TEXT, "
                + Media.BUCKET_DISPLAY_NAME + " TEXT, "
                + Media.SIZE + " INTEGER, "
                + Media.DURATION + " INTEGER, "
                + Media.WIDTH + " INTEGER, "
                + Media.HEIGHT + " INTEGER, "
                + Media.RESOLUTION + " TEXT, "
                + Media.ORIENTATION + " INTEGER, "
                + Media.DATE_ADDED + " INTEGER, "
                + Media.DATE_MODIFIED + " INTEGER, "
                + Media.MIME_TYPE + " TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        scan();
        Cursor cursor = db.query(TABLE, projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
        cursor.getCount(); // reads the rows now, before a later scan changes the table
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The id at the end of uri, or null when it names no single row. */
    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    /** The selection, restricted to the uri's id when it has one. */
    private static String where(Uri uri, String selection) {
        if (id(uri) == null) {
            return selection;
        }
        if (selection == null || selection.isEmpty()) {
            return ID_IS;
        }
        return ID_IS + " AND (" + selection + ")";
    }

    /** The selection arguments, after the uri's id when it has one. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        String id = id(uri);
        if (id == null) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(id);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    /** Brings the table in line with the videos under the root folder; a path keeps its id. */
    private void scan() {
        List<File> files = new ArrayList<>();
        String root = System.getProperty(ROOT_PROPERTY);
        if (root != null) {
            collect(new File(root), files);
        }
        Map<String, Long> known = new HashMap<>();
        try (Cursor rows = db.query(TABLE, new String[] {Media._ID, Media.DATA},
                null, null, null, null, null)) {
            while (rows.moveToNext()) {
                known.put(rows.getString(1), rows.getLong(0));
            }
        }
        db.beginTransaction();
        try {
            for (File file : files) {
                Long id = known.remove(file.getAbsolutePath());
                if (id == null) {
                    db.insert(TABLE, null, values(file));
                } else {
                    db.update(TABLE, values(file), ID_IS, new String[] {String.valueOf(id)});
                }
            }
            for (Long id : known.values()) {
                db.delete(TABLE, ID_IS, new String[] {String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Adds the video files under dir to files, in name order. */
    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (EXTENSIONS.contains(extension(child.getName()))) {
                files.add(child);
            }
        }
    }

    /** The lower-case extension of name, or "" when it has none. */
    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The row of file. */
    private static ContentValues values(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        Mp4 mp4 = Mp4.read(file);
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getAbsolutePath());
        values.put(Media.DISPLAY_NAME, name);
        values.put(Media.TITLE, dot < 0 ? name : name.substring(0, dot));
        values.put(Media.BUCKET_DISPLAY_NAME, file.getAbsoluteFile().getParentFile().getName());
        values.put(Media.SIZE, file.length());
        values.put(Media.DURATION, mp4.duration);
        values.put(Media.WIDTH, mp4.width);
        values.put(Media.HEIGHT, mp4.height);
        values.put(Media.RESOLUTION, mp4.width + "x" + mp4.height);
        values.put(Media.ORIENTATION, 0);
        values.put(Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(Media.MIME_TYPE, "video/" + extension(name));
        return values;
    }

    /** Duration (ms) and picture size of an MP4, from mvhd and its first video tkhd. */
    private static final class Mp4 {
        long duration;
        int width;
        int height;

        /** Reads file; zeros when it is not a readable MP4. */
        static Mp4 read(File file) {
            Mp4 mp4 = new Mp4();
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                mp4.boxes(in, 0, in.length());
            } catch (IOException e) {
                return new Mp4();
            }
            return mp4;
        }

        /** Reads the boxes from start to end, going into moov and trak. */
        private void boxes(RandomAccessFile in, long start, long end) throws IOException {
            long position = start;
            while (position + 8 <= end) {
                in.seek(position);
                long size = in.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                in.readFully(type);
                int header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - position;
                }
                if (size < header || size > end - position) {
                    return;
                }
                String name = new String(type, StandardCharsets.US_ASCII);
                long body = position + header;
                if (name.equals("moov") || name.equals("trak")) {
                    boxes(in, body, position + size);
                } else if (name.equals("mvhd") && size - header >= 32) {
                    int version = in.readUnsignedByte();
                    in.skipBytes(version == 1 ? 19 : 11);
                    long timescale = in.readInt() & 0xffffffffL;
                    long length = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    duration = timescale == 0 ? 0 : length * 1000 / timescale;
                } else if (name.equals("tkhd") && width == 0 && size - header >= 84) {
                    in.seek(position + size - 8);
                    width = in.readInt() >>> 16;
                    height = in.readInt() >>> 16;
                }
                position += size;
            }
        }
    }
}
