/*
 * Creates the app's SQLite database: five tables with identical file columns plus a chapter table.
 * getWritableDatabase is shared across instances, so callers such as ASDataUtil can build a new
 * helper for each call and still use one connection.
 */
package com.brarador.buddhas.tools;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarador.buddhas.App;

/**
 * 本地书架/下载数据库：book、bookdownload、chapter、music_local、music_download、music_player
 */
public class ASDBOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "asdown.db";
    /**
     * onCreate runs only when the database file is first created, so columns added later will not
     * appear in an existing install unless onUpgrade adds them.
     */
    private static final int DB_VERSION = 1;
    //书籍和音频表共用的列
    private static final String FILE_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, file_id TEXT, file_type INTEGER,"
            + " is_loader INTEGER DEFAULT 0, file_name TEXT, extname TEXT, file_size INTEGER, file_format_size TEXT,"
            + " file_cover TEXT, file_url TEXT, file_anchor TEXT, file_introduction TEXT, file_date TEXT, local_path TEXT,"
            + " downloadState INTEGER, access_time INTEGER DEFAULT 0, book_encoding TEXT, play_num TEXT, time_str TEXT,"
            + " seconds INTEGER DEFAULT 0, format_seconds TEXT)";
    //同一进程里共用一个连接，后台线程和下载线程一起写时不会互相锁库
    private static SQLiteDatabase sDatabase;

    public ASDBOpenHelper() {
        super(App.getGlobalContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Locking on the class means threads racing on first use end up with one connection, and a
        // closed connection is opened again.
        synchronized (ASDBOpenHelper.class) {
            if (sDatabase == null || !sDatabase.isOpen()) {
                sDatabase = super.getWritableDatabase();
            }
            return sDatabase;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The five file tables are created from the same column list.
        for (String table : new String[]{"book", "bookdownload", "music_local", "music_download", "music_player"}) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " " + FILE_COLUMNS);
        }
        // Chapter rows refer to books by filename and store the two positions set by
        // ASChapterFactory.
        db.execSQL("CREATE TABLE IF NOT EXISTS chapter (_id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, chapter_name TEXT,"
                + " chapter_paragraph_position INTEGER, chapter_byte_position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
