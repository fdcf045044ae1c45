// Stand-in for the platform's media-store provider (authority "media"), which Robolectric
// lacks. The start and the tests register it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] TABLES = { "video", "audio", "thumbnails" };
    private static final String ALBUMS = "(SELECT MIN(" + MediaColumns._ID + ") AS "
            + Audio.Albums._ID + ", " + MediaColumns.ALBUM + ", " + MediaColumns.ARTIST + ", "
            + Audio.Albums.ALBUM_ART + ", COUNT(*) AS " + Audio.Albums.NUMBER_OF_SONGS
            + " FROM audio GROUP BY " + MediaColumns.ALBUM + ")";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Codes: 0 video, 1 audio, 2 thumbnails, +3 for the single-row form, 6 albums.
        String[] paths = { "external/video/media", "external/audio/media", "external/video/thumbnails" };
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI("media", paths[i], i);
            MATCHER.addURI("media", paths[i] + "/#", i + 3);
        }
        MATCHER.addURI("media", "external/audio/albums", 6);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database has no name, so it lives in memory and its rows last only as long as this
        // provider instance; the platform provider keeps its media in a persistent database.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String media = " (" + MediaColumns._ID + " INTEGER PRIMARY KEY, " + MediaColumns.DATA
                        + ", " + MediaColumns.DISPLAY_NAME + ", " + MediaColumns.SIZE + ", "
                        + MediaColumns.TITLE + ", " + MediaColumns.ALBUM + ", " + MediaColumns.ARTIST
                        + ", " + Audio.Albums.ALBUM_ART + ", " + MediaColumns.MIME_TYPE + ", "
                        + MediaColumns.DURATION + ")";
                db.execSQL("CREATE TABLE video" + media);
                db.execSQL("CREATE TABLE audio" + media);
                db.execSQL("CREATE TABLE thumbnails (" + Video.Thumbnails._ID + " INTEGER PRIMARY KEY, "
                        + Video.Thumbnails.VIDEO_ID + " INTEGER, " + Video.Thumbnails.DATA + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = MATCHER.match(uri);
        if (code < 0 || code > 2) {
            throw new UnsupportedOperationException("insert " + uri);
        }
        long id = helper.getWritableDatabase().insertOrThrow(TABLES[code], null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new UnsupportedOperationException("query " + uri);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(code == 6 ? ALBUMS : TABLES[code % 3]);
        if (code >= 3 && code <= 5) {
            selection = DatabaseUtils.concatenateWhere(selection, MediaColumns._ID + "=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] { uri.getLastPathSegment() });
        }
        return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    // Video.Thumbnails.getThumbnail reaches here via ContentResolver.loadThumbnail with
    // external/video/media/ID and "image/*": open the file named by that video's thumbnail row.
    // A FileNotFoundException makes getThumbnail return null.
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // Thumbnails come only from a file path already stored in the thumbnails row for that
        // video; nothing is generated here, unlike the platform provider, which can create a
        // thumbnail itself.
        if (MATCHER.match(uri) != 3) {
            throw new FileNotFoundException("no thumbnail for " + uri);
        }
        try (Cursor c = helper.getReadableDatabase().query("thumbnails",
                new String[] { Video.Thumbnails.DATA }, Video.Thumbnails.VIDEO_ID + "=?",
                new String[] { uri.getLastPathSegment() }, null, null, null)) {
            if (!c.moveToFirst() || c.getString(0) == null) {
                throw new FileNotFoundException("no thumbnail for " + uri);
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(c.getString(0)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, whereas the platform provider reports a MIME type for media
        // URIs.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, unlike the platform provider, which updates
        // matching rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows, unlike the platform provider, which removes
        // matching rows.
        return 0;
    }
}
