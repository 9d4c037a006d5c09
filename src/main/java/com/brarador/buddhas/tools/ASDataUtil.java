/*
 * Reads and writes download records, picking the table from the bean: file_type 1 goes to
 * music_download and every other value to bookdownload. Within that table, rows are matched by
 * file_id alone.
 */
package com.brarador.buddhas.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 下载中任务的记录：音频存 music_download，经文存 bookdownload（下载完成后由 ASDownService 转入本地表）
 */
public class ASDataUtil {

    private static SQLiteDatabase db() {
        return new ASDBOpenHelper().getWritableDatabase();
    }

    private static String table(ASDownBean bean) {
        // Example: file_type 2, or any value other than 1, selects bookdownload.
        return bean.file_type == 1 ? "music_download" : "bookdownload";
    }

    private static ContentValues values(ASDownBean bean) {
        // is_loader and format_seconds are not written, so inserted rows keep their column
        // defaults; currentSize is not stored.
        ContentValues cv = new ContentValues();
        cv.put("file_id", bean.file_id);
        cv.put("file_type", bean.file_type);
        cv.put("file_name", bean.file_name);
        cv.put("extname", bean.extname);
        cv.put("file_size", bean.file_size);
        cv.put("file_format_size", bean.file_format_size);
        cv.put("file_cover", bean.file_cover);
        cv.put("file_url", bean.file_url);
        cv.put("file_anchor", bean.file_anchor);
        cv.put("file_introduction", bean.file_introduction);
        cv.put("file_date", bean.file_date);
        cv.put("local_path", bean.local_path);
        cv.put("downloadState", bean.downloadState);
        cv.put("access_time", bean.access_time);
        cv.put("book_encoding", bean.book_encoding);
        cv.put("play_num", bean.play_num);
        cv.put("time_str", bean.time_str);
        cv.put("seconds", bean.seconds);
        return cv;
    }

    public static void insertDown(Context context, ASDownBean bean) {
        // There is no check for an existing row, so inserting the same file_id twice leaves two
        // rows, and later updates and deletes hit both.
        db().insert(table(bean), null, values(bean));
    }

    public static void UpdateDownLoadById(Context context, ASDownBean bean) {
        // When no row has this file_id, nothing changes and nothing is inserted.
        db().update(table(bean), values(bean), "file_id=?", new String[]{bean.file_id});
    }

    public static void DeleteDownLoadById(Context context, ASDownBean bean) {
        db().delete(table(bean), "file_id=?", new String[]{bean.file_id});
    }

    /**
     * Returns null when no row matches; otherwise it takes the first match and fills only seven
     * fields, leaving the rest at their defaults.
     */
    public static ASDownBean getDownLoadById(Context context, ASDownBean bean) {
        Cursor cursor = db().rawQuery("SELECT * FROM " + table(bean) + " WHERE file_id=?", new String[]{bean.file_id});
        ASDownBean result = null;
        if (cursor.moveToFirst()) {
            result = new ASDownBean();
            result.file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            result.file_type = cursor.getInt(cursor.getColumnIndex("file_type"));
            result.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
            result.file_url = cursor.getString(cursor.getColumnIndex("file_url"));
            result.file_size = cursor.getLong(cursor.getColumnIndex("file_size"));
            result.local_path = cursor.getString(cursor.getColumnIndex("local_path"));
            result.downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
        }
        // Only the cursor is closed; the shared connection stays open for other callers.
        cursor.close();
        return result;
    }
}
