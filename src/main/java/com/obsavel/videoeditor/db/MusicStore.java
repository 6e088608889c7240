/*
 * Stores the music the user picked in a music_history.db table keyed by file path. saveMusic
 * writes a MusicInfo as one row, replacing an earlier row with the same path, and getHistory reads
 * every row back into MusicInfo objects with the largest last_time first; deleteMusic drops a row
 * by its path.
 */
package com.obsavel.videoeditor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavel.videoeditor.entity.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The music the user has chosen before (the history tab), one row per file path, newest first.
 */
public class MusicStore extends SQLiteOpenHelper {
    private static final String TABLE = "music_history";

    public MusicStore(Context context) {
        super(context, "music_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is the primary key, so a file appears at most once however often it is saved.
        db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, name TEXT, artist TEXT, time TEXT,"
                + " duration INTEGER, song_id INTEGER, album_id INTEGER, last_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the music, or replaces the row of the same path. */
    public void saveMusic(MusicInfo info) {
        ContentValues values = new ContentValues();
        values.put("path", info.path);
        values.put("name", info.name);
        values.put("artist", info.artist);
        values.put("time", info.time);
        values.put("duration", info.duration);
        values.put("song_id", info.songId);
        values.put("album_id", info.albumId);
        values.put("last_time", info.last_time);
        // CONFLICT_REPLACE swaps in the whole new row, so saving a path again with a larger
        // last_time moves it to the top of getHistory.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteMusic(String path) {
        // The path must equal the stored one exactly; no other row is touched.
        getWritableDatabase().delete(TABLE, "path = ?", new String[]{path});
    }

    /** Every saved music, the most recently used first. */
    public List<MusicInfo> getHistory() {
        List<MusicInfo> list = new ArrayList<MusicInfo>();
        // Rows with equal last_time come back in no defined order among themselves.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "last_time DESC");
        try {
            while (cursor.moveToNext()) {
                MusicInfo info = new MusicInfo();
                info.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                info.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                // musicName is not a column; it is filled from name, as the music lists in
                // MusicListFragment do.
                info.musicName = info.name;
                info.artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                info.time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
                info.duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
                info.songId = cursor.getLong(cursor.getColumnIndexOrThrow("song_id"));
                info.albumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
                info.last_time = cursor.getLong(cursor.getColumnIndexOrThrow("last_time"));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
