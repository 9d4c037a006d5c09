/*
 * Stores and reads book, chapter and audio records in a local SQLite database through one lazily
 * created shared instance whose single database handle every method uses. Book and audio rows are
 * copied column by column to and from ASDownBean, and chapter rows to and from ASChapter, across
 * the tables book, bookdownload, chapter, music_local, music_download and music_player. Each read
 * walks a Cursor into a fresh list and closes the cursor before returning, while the list-taking
 * save methods hand their loop to a new background thread and return at once. Some single-row
 * saves query by file_id and insert only when nothing matches, deletes match on file_name and
 * updates on file_url, so three different fields act as keys depending on the call.
 */
package com.brarador.buddhas.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come only from getInstance, since the constructor is private, so all callers share one
 * object and one open database.
 */
public class ASDBHelper {
    /**
     * Set once by getInstance and never cleared, so the database opened by the constructor stays
     * open for the life of the process.
     */
    private static ASDBHelper instance;
    /**
     * Opened writable in the constructor and reused by every method, including the background
     * threads started by the batch save methods.
     */
    private SQLiteDatabase db;

    /**
     * The database is opened eagerly here, so the open happens on whichever thread makes the first
     * getInstance call.
     */
    private ASDBHelper() {
        ASDBOpenHelper asdbOpenHelper = new ASDBOpenHelper();
        db = asdbOpenHelper.getWritableDatabase();
    }

    public static ASDBHelper getInstance() {
        // The unsynchronized check lets every call after creation return without taking the lock.
        if (instance == null) {
            synchronized (ASDBHelper.class) {
                // Checked again under the lock because two threads can both pass the outer check
                // while instance is null; without this second test each would build its own helper
                // and open its own database.
                if (instance == null) {
                    instance = new ASDBHelper();
                }
            }
        }
        return instance;
    }

    //读取所有的小说
    public List<ASDownBean> getAllBookLocal(boolean is_loader) {
        // Newest access first: rows with access_time 300, 100 and 200 come back in the order 300,
        // 200, 100.
        Cursor cursor = db.rawQuery("SELECT * FROM book order by access_time desc", null);
        List<ASDownBean> booklist_data = new ArrayList<>();
        while (cursor.moveToNext()) {
            ASDownBean book = new ASDownBean();
            // getColumnIndex returns -1 for a name the result set lacks, so every name used below
            // must match a column of the book table exactly.
            book.file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            book.file_type = cursor.getInt(cursor.getColumnIndex("file_type"));
            // is_loader is read only by this query; selectBookLocal leaves it at the bean's
            // default.
            book.is_loader = cursor.getInt(cursor.getColumnIndex("is_loader"));
            book.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
            book.extname = cursor.getString(cursor.getColumnIndex("extname"));
            book.file_size = cursor.getLong(cursor.getColumnIndex("file_size"));
            book.file_format_size = cursor.getString(cursor.getColumnIndex("file_format_size"));
            book.file_cover = cursor.getString(cursor.getColumnIndex("file_cover"));
            book.file_url = cursor.getString(cursor.getColumnIndex("file_url"));
            book.file_anchor = cursor.getString(cursor.getColumnIndex("file_anchor"));
            book.file_introduction = cursor.getString(cursor.getColumnIndex("file_introduction"));
            book.file_date = cursor.getString(cursor.getColumnIndex("file_date"));
            book.local_path = cursor.getString(cursor.getColumnIndex("local_path"));
            book.downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            book.access_time = cursor.getLong(cursor.getColumnIndex("access_time"));
            book.book_encoding = cursor.getString(cursor.getColumnIndex("book_encoding"));
            // When is_loader is true every row is kept; when false only rows whose stored
            // is_loader is 1 are kept. With rows of is_loader 0, 1 and 1, passing false returns
            // two books and passing true returns three.
            if (is_loader || book.is_loader == 1) {
                booklist_data.add(book);
            }
        }
        cursor.close();
        return booklist_data;
    }

    /**
     * Passes true, so this returns every book row, still ordered by access_time descending.
     */
    public List<ASDownBean> getAllBookLocal() {
        return getAllBookLocal(true);
    }

    /**
     * 根据小说的file_id进行查询
     */
    public List<ASDownBean> selectBookLocal(ASDownBean book) {
        // Matches on file_id only; the result list is used by saveBookLocal purely to test whether
        // a row already exists.
        Cursor cursor = db.rawQuery("select * from book where file_id=?", new String[]{book.file_id});
        List<ASDownBean> booklist_data = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Unlike getAllBookLocal, this read does not fill is_loader.
            ASDownBean bookone = new ASDownBean();
            bookone.file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            bookone.file_type = cursor.getInt(cursor.getColumnIndex("file_type"));
            bookone.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
            bookone.extname = cursor.getString(cursor.getColumnIndex("extname"));

            bookone.file_size = cursor.getLong(cursor.getColumnIndex("file_size"));
            bookone.file_format_size = cursor.getString(cursor.getColumnIndex("file_format_size"));
            bookone.file_cover = cursor.getString(cursor.getColumnIndex("file_cover"));
            bookone.file_url = cursor.getString(cursor.getColumnIndex("file_url"));
            bookone.file_anchor = cursor.getString(cursor.getColumnIndex("file_anchor"));
            bookone.file_introduction = cursor.getString(cursor.getColumnIndex("file_introduction"));
            bookone.file_date = cursor.getString(cursor.getColumnIndex("file_date"));
            bookone.local_path = cursor.getString(cursor.getColumnIndex("local_path"));
            bookone.downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            bookone.access_time = cursor.getLong(cursor.getColumnIndex("access_time"));
            bookone.book_encoding = cursor.getString(cursor.getColumnIndex("book_encoding"));
            booklist_data.add(bookone);
        }
        cursor.close();
        return booklist_data;
    }

    /**
     * Inserts only when no book row has the same file_id; an existing row is left as it is rather
     * than updated, so changed fields in book are not written.
     */
    public void saveBookLocal(ASDownBean book) {
        List<ASDownBean> local = selectBookLocal(book);
        if (local.size() <= 0) {
            ContentValues cv = new ContentValues();//将局部变量添加进ContentValues
            cv.put("file_id", book.file_id);
            cv.put("file_type", book.file_type);
            cv.put("file_name", book.file_name);
            cv.put("extname", book.extname);

            cv.put("file_size", book.file_size);
            cv.put("file_format_size", book.file_format_size);
            cv.put("file_cover", book.file_cover);
            cv.put("file_url", book.file_url);
            cv.put("file_anchor", book.file_anchor);
            cv.put("file_introduction", book.file_introduction);
            cv.put("file_date", book.file_date);
            cv.put("local_path", book.local_path);
            cv.put("downloadState", book.downloadState);
            cv.put("access_time", book.access_time);
            // is_loader is not among the written columns; updateBookLoadState is the shown way to
            // set it on a stored row.
            cv.put("book_encoding", book.book_encoding);


            // The file_name argument only matters when cv is empty, which it never is here.
            db.insert("book", "file_name", cv);
        }
    }

    /**
     * 批量保存数据
     */
    public void saveBookListLocal(final List<ASDownBean> booklist) {
        // Runs on a new thread and returns before any row is written, so a read made right after
        // this call may not see the new books yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The caller's list is iterated on the background thread, so it must not be
                // changed until that thread has finished.
                for (ASDownBean bookone : booklist) {
                    saveBookLocal(bookone);
                }
            }
        }).start();
    }

    //读取所有正在下载的小说
    public List<ASDownBean> getAllLoaderBook() {
        // No ORDER BY is given, so the rows come back in whatever order SQLite returns them.
        Cursor cursor = db.rawQuery("SELECT * FROM bookdownload ", null);
        List<ASDownBean> booklist_data = new ArrayList<>();
        while (cursor.moveToNext()) {
            ASDownBean book = new ASDownBean();
            book.file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            book.file_type = cursor.getInt(cursor.getColumnIndex("file_type"));
            book.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
            book.extname = cursor.getString(cursor.getColumnIndex("extname"));
            book.file_size = cursor.getLong(cursor.getColumnIndex("file_size"));
            book.file_format_size = cursor.getString(cursor.getColumnIndex("file_format_size"));
            book.file_cover = cursor.getString(cursor.getColumnIndex("file_cover"));
            book.file_url = cursor.getString(cursor.getColumnIndex("file_url"));
            book.file_anchor = cursor.getString(cursor.getColumnIndex("file_anchor"));
            book.file_introduction = cursor.getString(cursor.getColumnIndex("file_introduction"));
            book.file_date = cursor.getString(cursor.getColumnIndex("file_date"));
            book.local_path = cursor.getString(cursor.getColumnIndex("local_path"));
            book.downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            book.access_time = cursor.getLong(cursor.getColumnIndex("access_time"));
            book.book_encoding = cursor.getString(cursor.getColumnIndex("book_encoding"));
            booklist_data.add(book);

        }
        cursor.close();
        return booklist_data;
    }

    /**
     * Unlike saveBookLocal there is no file_id check, so saving the same book twice leaves two
     * bookdownload rows; deleteLoaderBook removes all rows sharing the file_name.
     */
    public void saveLoaderBook(ASDownBean book) {
        ContentValues cv = new ContentValues();//将局部变量添加进ContentValues
        cv.put("file_id", book.file_id);
        cv.put("file_type", book.file_type);
        cv.put("file_name", book.file_name);
        cv.put("extname", book.extname);
        cv.put("file_size", book.file_size);
        cv.put("file_format_size", book.file_format_size);
        cv.put("file_cover", book.file_cover);
        cv.put("file_url", book.file_url);
        cv.put("file_anchor", book.file_anchor);
        cv.put("file_introduction", book.file_introduction);
        cv.put("file_date", book.file_date);
        cv.put("local_path", book.local_path);
        cv.put("downloadState", book.downloadState);
        cv.put("access_time", book.access_time);
        cv.put("book_encoding", book.book_encoding);
        db.insert("bookdownload", "file_name", cv);

    }

    /**
     * 批量保存数据
     */
    public void saveLoaderBook(final List<ASDownBean> booklist) {
        // Inserts on a background thread and returns immediately; the list must stay unchanged
        // until the loop ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ASDownBean bookone : booklist) {
                    saveLoaderBook(bookone);
                }
            }
        }).start();

    }

    /**
     * A null book is ignored; otherwise every bookdownload row with that file_name goes, whatever
     * its file_id.
     */
    public void deleteLoaderBook(ASDownBean book) {
        if (book != null) {
            db.delete("bookdownload", "file_name=?", new String[]{book.file_name});
        }

    }


    //读取某本书的所有章节
    public ArrayList<ASChapter> getChapters(String file_name) {
        // The chapter table names its link column filename, while book uses file_name; a book's
        // chapters are the rows whose filename equals the book's file_name.
        Cursor cursor = db.rawQuery("SELECT * FROM chapter WHERE filename=?", new String[]{file_name});
        ArrayList<ASChapter> bookchapter = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Only the name and the two positions are restored besides file_name; no ORDER BY is
            // given, so any sorting by position is left to the caller.
            ASChapter chapterone = new ASChapter();
            chapterone.file_name = cursor.getString(cursor.getColumnIndex("filename"));
            chapterone.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
            chapterone.setChapterParagraphPosition(cursor.getInt(cursor.getColumnIndex("chapter_paragraph_position")));
            chapterone.setChapterBytePosition(cursor.getInt(cursor.getColumnIndex("chapter_byte_position")));
            bookchapter.add(chapterone);

        }
        cursor.close();
        return bookchapter;
    }

    /**
     * Each chapter becomes a new row with no duplicate check, so saving the same list twice
     * doubles the chapters; deleteChapters clears a book's rows before a fresh save.
     */
    public void saveChapters(final List<ASChapter> bookchapters) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ASChapter chapter : bookchapters) {
                    ContentValues cv = new ContentValues();//将局部变量添加进ContentValues
                    // chapter.file_name is the key getChapters and deleteChapters later match
                    // against, so it must equal the owning book's file_name.
                    cv.put("filename", chapter.file_name);
                    cv.put("chapter_name", chapter.getChapterName());
                    cv.put("chapter_paragraph_position", chapter.getChapterParagraphPosition());
                    cv.put("chapter_byte_position", chapter.getChapterBytePosition());
                    db.insert("chapter", "book_name", cv);
                }
            }
        }).start();
    }


    //删除本地某本书 并且删除章节
    public void deleteBookWithChapters(final ASDownBean book) {
        // The book row and its chapters are matched by the same name through the two tables'
        // differently named columns.
        db.delete("book", "file_name=?", new String[]{book.file_name});
        db.delete("chapter", "filename=?", new String[]{book.file_name});
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.delete("book", "file_name=?", new String[]{book.file_name});
                db.delete("chapter", "filename=?", new String[]{book.file_name});
            }
        }).start();
    }

    //清除所有的书籍和章节数据
    public void clearAllData() {
        // Empties book and chapter only; bookdownload and the three music tables keep their rows.
        db.delete("book", null, null);
        db.delete("chapter", null, null);
    }

    /**
     * Rows are matched by file_url, so file_name can be changed here, but chapter rows are not
     * renamed with it and getChapters under the new name then finds none.
     */
    public void updateBook(ASDownBean book) {

        ContentValues values = new ContentValues();
        values.put("access_time", book.access_time);
        values.put("file_name", book.file_name);
        values.put("book_encoding", book.book_encoding);
        // Every book row sharing this file_url gets the same access_time, name and encoding.
        db.update("book", values, "file_url=?", new String[]{book.file_url});

    }


    /**
     * Writes only is_loader, the flag getAllBookLocal(false) filters on, to every book row with
     * this file_url.
     */
    public void updateBookLoadState(ASDownBean book) {

        ContentValues values = new ContentValues();
        values.put("is_loader", book.is_loader);
        db.update("book", values, "file_url=?", new String[]{book.file_url});

    }

    /**
     * Removes all chapter rows whose filename equals the book's file_name and leaves the book row
     * in place.
     */
    public void deleteChapters(ASDownBean book) {
        db.delete("chapter", "filename=?", new String[]{book.file_name});
    }




    //读取所有的本地音频-----------------------------------------------------------
    public List<ASDownBean> getAllMusicLocal() {
        // No ORDER BY, so rows return in SQLite's order; seconds is restored here but not by
        // selectMusicLocal.
        Cursor cursor = db.rawQuery("SELECT * FROM music_local", null);
        List<ASDownBean> booklist_data = new ArrayList<>();
        while (cursor.moveToNext()) {
            ASDownBean book = new ASDownBean();
            book.file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            book.file_type = cursor.getInt(cursor.getColumnIndex("file_type"));
            book.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
            book.extname = cursor.getString(cursor.getColumnIndex("extname"));
            book.file_size = cursor.getLong(cursor.getColumnIndex("file_size"));
            book.file_format_size = cursor.getString(cursor.getColumnIndex("file_format_size"));
            book.file_cover = cursor.getString(cursor.getColumnIndex("file_cover"));
            book.file_url = cursor.getString(cursor.getColumnIndex("file_url"));
            book.file_anchor = cursor.getString(cursor.getColumnIndex("file_anchor"));
            book.file_date = cursor.getString(cursor.getColumnIndex("file_date"));
            book.play_num = cursor.getString(cursor.getColumnIndex("play_num"));
            book.time_str = cursor.getString(cursor.getColumnIndex("time_str"));
            book.local_path = cursor.getString(cursor.getColumnIndex("local_path"));
            book.downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            book.seconds = cursor.getLong(cursor.getColumnIndex("seconds"));
            cursor.getString(cursor.getColumnIndex("format_seconds"));

            booklist_data.add(book);

        }
        cursor.close();
        return booklist_data;
    }

    /**
     * Inserts only when no music_local row has the same file_id; an existing row is not updated.
     */
    public void saveMusicLocal(ASDownBean book) {
        List<ASDownBean> local = selectMusicLocal(book);
        if (local.size() <= 0) {
            ContentValues cv = new ContentValues();//将局部变量添加进ContentValues
            cv.put("file_id", book.file_id);
            cv.put("file_type", book.file_type);
            cv.put("file_name", book.file_name);
            cv.put("extname", book.extname);
            cv.put("file_size", book.file_size);
            cv.put("file_format_size", book.file_format_size);
            cv.put("file_cover", book.file_cover);
            cv.put("file_url", book.file_url);
            cv.put("file_anchor", book.file_anchor);
            cv.put("file_date", book.file_date);
            cv.put("play_num", book.play_num);
            cv.put("time_str", book.time_str);
            cv.put("local_path", book.local_path);
            cv.put("downloadState", book.downloadState);
            // seconds is written but format_seconds is not, unlike saveMusicPlayer.
            cv.put("seconds", book.seconds);
            db.insert("music_local", "filename", cv);
        }
    }


    /**
     * seconds is not restored here, and saveMusicLocal uses the result only for its size, so the
     * missing field does not affect that check.
     */
    public List<ASDownBean> selectMusicLocal(ASDownBean book) {
        Cursor cursor = db.rawQuery("select * from music_local where file_id=?", new String[]{book.file_id});
        List<ASDownBean> booklist_data = new ArrayList<>();
        while (cursor.moveToNext()) {
            ASDownBean bookone = new ASDownBean();
            bookone.file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            bookone.file_type = cursor.getInt(cursor.getColumnIndex("file_type"));
            bookone.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
            bookone.extname = cursor.getString(cursor.getColumnIndex("extname"));
            bookone.file_size = cursor.getLong(cursor.getColumnIndex("file_size"));
            bookone.file_format_size = cursor.getString(cursor.getColumnIndex("file_format_size"));
            bookone.file_cover = cursor.getString(cursor.getColumnIndex("file_cover"));
            bookone.file_url = cursor.getString(cursor.getColumnIndex("file_url"));
            bookone.file_anchor = cursor.getString(cursor.getColumnIndex("file_anchor"));
            bookone.file_date = cursor.getString(cursor.getColumnIndex("file_date"));
            bookone.play_num = cursor.getString(cursor.getColumnIndex("play_num"));
            bookone.time_str = cursor.getString(cursor.getColumnIndex("time_str"));
            bookone.local_path = cursor.getString(cursor.getColumnIndex("local_path"));
            bookone.downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));

            booklist_data.add(bookone);
        }
        cursor.close();
        return booklist_data;
    }

    /**
     * Saves on a background thread and returns at once; duplicates by file_id are still skipped
     * per item by saveMusicLocal.
     */
    public void saveMusicLocal(final List<ASDownBean> booklist) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ASDownBean bookone : booklist) {
                    saveMusicLocal(bookone);
                }
            }
        }).start();
    }

    /**
     * A null book is ignored; all music_local rows with that file_name are removed.
     */
    public void deleteMusicLocal(ASDownBean book) {
        if (book != null) {
            db.delete("music_local", "file_name=?", new String[]{book.file_name});
        }

    }


    //读取所有的正在下载的音频
    public List<ASDownBean> getAllMusicLoader() {
        // seconds is neither read here nor written by saveMusicLoader, so beans from this list
        // keep the default seconds.
        Cursor cursor = db.rawQuery("SELECT * FROM music_download ", null);
        List<ASDownBean> booklist_data = new ArrayList<>();
        while (cursor.moveToNext()) {
            ASDownBean book = new ASDownBean();
            book.file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            book.file_type = cursor.getInt(cursor.getColumnIndex("file_type"));
            book.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
            book.extname = cursor.getString(cursor.getColumnIndex("extname"));
            book.file_size = cursor.getLong(cursor.getColumnIndex("file_size"));
            book.file_format_size = cursor.getString(cursor.getColumnIndex("file_format_size"));
            book.file_cover = cursor.getString(cursor.getColumnIndex("file_cover"));
            book.file_url = cursor.getString(cursor.getColumnIndex("file_url"));
            book.file_anchor = cursor.getString(cursor.getColumnIndex("file_anchor"));
            book.file_date = cursor.getString(cursor.getColumnIndex("file_date"));
            book.play_num = cursor.getString(cursor.getColumnIndex("play_num"));
            book.time_str = cursor.getString(cursor.getColumnIndex("time_str"));
            book.local_path = cursor.getString(cursor.getColumnIndex("local_path"));
            book.downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            booklist_data.add(book);

        }
        cursor.close();
        return booklist_data;
    }

    /**
     * Matches on file_id in music_download; saveMusicLoader uses the list only to check whether
     * the item is already stored.
     */
    public List<ASDownBean> selectMusicLoader(ASDownBean book) {
        Cursor cursor = db.rawQuery("select * from music_download where file_id=?", new String[]{book.file_id});
        List<ASDownBean> booklist_data = new ArrayList<>();
        while (cursor.moveToNext()) {
            ASDownBean bookone = new ASDownBean();
            bookone.file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            bookone.file_type = cursor.getInt(cursor.getColumnIndex("file_type"));
            bookone.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
            bookone.extname = cursor.getString(cursor.getColumnIndex("extname"));

            bookone.file_size = cursor.getLong(cursor.getColumnIndex("file_size"));
            bookone.file_format_size = cursor.getString(cursor.getColumnIndex("file_format_size"));
            bookone.file_cover = cursor.getString(cursor.getColumnIndex("file_cover"));
            bookone.file_url = cursor.getString(cursor.getColumnIndex("file_url"));
            bookone.file_anchor = cursor.getString(cursor.getColumnIndex("file_anchor"));
            bookone.file_date = cursor.getString(cursor.getColumnIndex("file_date"));
            bookone.play_num = cursor.getString(cursor.getColumnIndex("play_num"));
            bookone.time_str = cursor.getString(cursor.getColumnIndex("time_str"));
            bookone.local_path = cursor.getString(cursor.getColumnIndex("local_path"));
            bookone.downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));

            booklist_data.add(bookone);
        }
        cursor.close();
        return booklist_data;
    }

    /**
     * Inserts only when music_download holds no row with the same file_id; repeated calls for one
     * item leave a single row.
     */
    public void saveMusicLoader(ASDownBean book) {
        List<ASDownBean> local = selectMusicLoader(book);
        if (local.size() <= 0) {
            ContentValues cv = new ContentValues();//将局部变量添加进ContentValues
            cv.put("file_id", book.file_id);
            cv.put("file_type", book.file_type);
            cv.put("file_name", book.file_name);
            cv.put("extname", book.extname);
            cv.put("file_size", book.file_size);
            cv.put("file_format_size", book.file_format_size);
            cv.put("file_cover", book.file_cover);
            cv.put("file_url", book.file_url);
            cv.put("file_anchor", book.file_anchor);
            cv.put("file_date", book.file_date);
            cv.put("play_num", book.play_num);
            cv.put("time_str", book.time_str);
            cv.put("local_path", book.local_path);
            cv.put("downloadState", book.downloadState);
            db.insert("music_download", "filename", cv);
        }
    }

    /**
     * 批量保存数据
     */
    public void saveMusicLoader(final List<ASDownBean> booklist) {
        // Runs the per-item save on a new thread; the list must not be changed until it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ASDownBean bookone : booklist) {
                    saveMusicLoader(bookone);
                }
            }
        }).start();
    }

    /**
     * A null book is ignored; the match is on file_name, not the file_id that saveMusicLoader
     * checked.
     */
    public void deleteMusicLoader(ASDownBean book) {
        if (book != null) {
            db.delete("music_download", "file_name=?", new String[]{book.file_name});
        }


    }


    //读取音乐播放列表
    public List<ASDownBean> getAllMusicPlayer() {
        // Restores seconds but not format_seconds; rows come back in SQLite's order since no ORDER
        // BY is given.
        Cursor cursor = db.rawQuery("SELECT * FROM music_player ", null);
        List<ASDownBean> booklist_data = new ArrayList<>();
        while (cursor.moveToNext()) {
            ASDownBean book = new ASDownBean();
            book.file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            book.file_type = cursor.getInt(cursor.getColumnIndex("file_type"));
            book.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
            book.extname = cursor.getString(cursor.getColumnIndex("extname"));
            book.file_size = cursor.getLong(cursor.getColumnIndex("file_size"));
            book.file_format_size = cursor.getString(cursor.getColumnIndex("file_format_size"));
            book.file_cover = cursor.getString(cursor.getColumnIndex("file_cover"));
            book.file_url = cursor.getString(cursor.getColumnIndex("file_url"));
            book.file_anchor = cursor.getString(cursor.getColumnIndex("file_anchor"));
            book.file_date = cursor.getString(cursor.getColumnIndex("file_date"));
            book.play_num = cursor.getString(cursor.getColumnIndex("play_num"));
            book.time_str = cursor.getString(cursor.getColumnIndex("time_str"));
            book.local_path = cursor.getString(cursor.getColumnIndex("local_path"));
            book.downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
            book.seconds = cursor.getLong(cursor.getColumnIndex("seconds"));
            booklist_data.add(book);

        }
        cursor.close();
        return booklist_data;
    }


    /**
     * No existence check, so every call appends a row and the same item can appear in the play
     * list more than once.
     */
    public void saveMusicPlayer(ASDownBean book) {
        ContentValues cv = new ContentValues();//将局部变量添加进ContentValues
        cv.put("file_id", book.file_id);
        cv.put("file_type", book.file_type);
        cv.put("file_name", book.file_name);
        cv.put("extname", book.extname);

        cv.put("file_size", book.file_size);
        cv.put("file_format_size", book.file_format_size);
        cv.put("file_cover", book.file_cover);
        cv.put("file_url", book.file_url);
        cv.put("file_anchor", book.file_anchor);

        cv.put("file_date", book.file_date);
        cv.put("play_num", book.play_num);
        cv.put("time_str", book.time_str);
        cv.put("local_path", book.local_path);
        cv.put("downloadState", book.downloadState);

        cv.put("seconds", book.seconds);
        // format_seconds receives the time_str value, so both columns hold the same text for each
        // player row.
        cv.put("format_seconds", book.time_str);


        db.insert("music_player", "file_name", cv);

    }

    /**
     * 批量保存数据
     */
    public void saveMusicPlayer(final List<ASDownBean> booklist) {
        // Appends on a background thread and returns immediately; the caller's list must stay
        // unchanged until the loop ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ASDownBean bookone : booklist) {
                    saveMusicPlayer(bookone);
                }
            }
        }).start();
    }

    /**
     * A null book is ignored; all music_player rows with that file_name are removed in one delete.
     */
    public void deleteMusicPlayer(ASDownBean book) {
        if (book != null) {
            db.delete("music_player", "file_name=?", new String[]{book.file_name});
        }
    }

    /**
     * Reads every row first, then deletes by each row's file_name. With rows named A, A and B
     * there are three deletes: the first A removes both A rows, the second finds nothing and B
     * removes the last; an empty table means no deletes at all.
     */
    public void deleteMusicPlayerAll() {
        List<ASDownBean> book = getAllMusicPlayer();
        for(ASDownBean one:book){
            deleteMusicPlayer(one);
        }
    }
}
