/*
 * Stores reader settings and per-book bookmarks in a private SharedPreferences file, and turns a
 * downloaded book file into text. readText reads the whole file, uses the stored encoding or
 * detects one through getEncoding, and normalizes the result. Chapter and reading positions are
 * offsets into this same string, so any change to the normalization shifts saved positions.
 */
package com.brarador.buddhas.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brarador.buddhas.App;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 阅读设置与书签（SharedPreferences），以及书籍文件的编码探测和读取
 */
public class ASBookHelper {
    //探测不出编码时按中文 txt 最常见的 GBK 读
    private static final String DEFAULT_ENCODING = "GBK";
    /**
     * Created lazily from the App global context on the first getInstance call.
     */
    private static ASBookHelper instance;
    private SharedPreferences prefs;

    private ASBookHelper() {
        prefs = App.getGlobalContext().getSharedPreferences("book_reader", Context.MODE_PRIVATE);
    }

    public static synchronized ASBookHelper getInstance() {
        if (instance == null) {
            instance = new ASBookHelper();
        }
        return instance;
    }

    public boolean isNightMode() {
        return prefs.getBoolean("night_mode", false);
    }

    /**
     * Keys are the file name plus a suffix, e.g. "a.txt" gives "a.txt_begin"; apply writes to disk
     * in the background.
     */
    public void setBookmarkStart(String fileName, int position) {
        prefs.edit().putInt(fileName + "_begin", position).apply();
    }

    public void setBookmarkEnd(String fileName, int position) {
        prefs.edit().putInt(fileName + "_end", position).apply();
    }

    /**
     * Returns 0, the start of the text, when the book has no bookmark.
     */
    int getBookmarkStart(String fileName) {
        return prefs.getInt(fileName + "_begin", 0);
    }

    /**
     * Removes both the start and end keys in one edit.
     */
    public void deleteBookMark(String fileName) {
        prefs.edit().remove(fileName + "_begin").remove(fileName + "_end").apply();
    }

    int getFontSize(int defaultSize) {
        return prefs.getInt("font_size", defaultSize);
    }

    void setFontSize(int size) {
        prefs.edit().putInt("font_size", size).apply();
    }

    //用 juniversalchardet 探测本地书籍文件的编码
    public static String getEncoding(ASDownBean book) {
        // A missing book or path falls back to the default without opening any file.
        if (book == null || TextUtils.isEmpty(book.local_path)) return DEFAULT_ENCODING;
        UniversalDetector detector = new UniversalDetector(null);
        InputStream is = null;
        try {
            is = new FileInputStream(book.local_path);
            byte[] buf = new byte[4096];
            int n;
            // Feeding stops at end of file, where read returns -1, or as soon as the detector has
            // decided.
            while ((n = is.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, n);
            }
            detector.dataEnd();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
        }
        // If reading failed partway, the decision rests on the bytes fed so far, and a null or
        // unsupported charset name falls back to GBK.
        String encoding = detector.getDetectedCharset();
        return encoding != null && Charset.isSupported(encoding) ? encoding : DEFAULT_ENCODING;
    }

    //读出整本书的正文（去掉 BOM，换行统一为 \n）；阅读位置和章节位置都是这段文字里的字符偏移
    static String readText(ASDownBean book) {
        try {
            File file = new File(book.local_path);
            // The whole file is held in memory, and its length is cast to int.
            byte[] data = new byte[(int) file.length()];
            InputStream is = new FileInputStream(file);
            // read may return fewer bytes than asked, so it loops; off ends as the count actually
            // read, and only that many bytes are decoded.
            int off = 0, n;
            while (off < data.length && (n = is.read(data, off, data.length - off)) > 0) off += n;
            is.close();
            // A stored encoding wins; detection runs only when none is stored.
            String encoding = TextUtils.isEmpty(book.book_encoding) ? getEncoding(book) : book.book_encoding;
            if (!Charset.isSupported(encoding)) encoding = DEFAULT_ENCODING;
            String text = new String(data, 0, off, encoding);
            // Dropping the BOM makes offset 0 the first real character.
            if (text.startsWith("\uFEFF")) text = text.substring(1);
            // CRLF is replaced first so it becomes one newline, not two: "a\r\nb\rc" becomes
            // "a\nb\nc".
            return text.replace("\r\n", "\n").replace('\r', '\n');
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields an empty string, which a chapter scan then reports as no chapters
            // found.
            return "";
        }
    }
}
