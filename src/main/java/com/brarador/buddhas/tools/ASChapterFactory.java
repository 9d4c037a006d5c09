/*
 * Builds a book's chapter list either from the database or by scanning the book text line by line
 * on a background thread. After trimming, a line counts as a title when it is at most 40
 * characters long and starts with 第, then one to nine characters, then the keyword. Progress and
 * the final result are posted to the UI thread, and a non-empty result replaces the book's saved
 * chapters before the callback runs.
 */
package com.brarador.buddhas.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 章节目录：从数据库读，或按关键字（章/节/回）扫描正文中 "第…章" 这样的标题行
 */
public class ASChapterFactory {

    public interface LoadCallback {
        void onFinishLoad(List<ASChapter> datas);

        void onNotFound();
    }

    public interface ProgressCallback {
        void currentPercentage(int value);
    }

    //标题行的最大长度
    private static final int MAX_TITLE_LENGTH = 40;
    private ASDownBean book;
    private String keyword = "章";
    private ProgressCallback progressCallback;

    public ASChapterFactory(Activity activity) {
        // The book is read from ASPageFactory when the factory is built, so that book must be set
        // there first.
        book = ASPageFactory.getInstance().getBook();
    }

    public List<ASChapter> getChapterFromDB() {
        return ASDBHelper.getInstance().getChapters(book.file_name);
    }

    /**
     * Must be set before getChapterFromFile, which compiles the pattern when the scan starts.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    //后台扫描，结果回调给实现了 LoadCallback 的 activity，并存入数据库
    public void getChapterFromFile(final Activity activity) {
        // If the activity does not implement LoadCallback, the chapters are still saved, but no
        // one is told the scan has ended.
        final LoadCallback loadCallback = activity instanceof LoadCallback ? (LoadCallback) activity : null;
        // Copied so that a later setProgressCallback does not affect a scan that is already
        // running.
        final ProgressCallback progress = progressCallback;
        // The keyword is quoted so it matches literally. With 章, "第十二章 缘起" matches, while
        // "第1234567890章" has ten characters before 章 and does not.
        final Pattern pattern = Pattern.compile("^第.{1,9}?" + Pattern.quote(keyword));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = ASBookHelper.readText(book);
                final List<ASChapter> chapters = new ArrayList<>();
                int pos = 0, paragraph = 0, lastPercent = -1;
                while (pos < text.length()) {
                    int next = text.indexOf('\n', pos);
                    // The last line may have no trailing newline.
                    if (next < 0) next = text.length();
                    String line = text.substring(pos, next).trim();
                    if (line.length() > 0 && line.length() <= MAX_TITLE_LENGTH && pattern.matcher(line).find()) {
                        ASChapter chapter = new ASChapter();
                        chapter.file_name = book.file_name;
                        chapter.setChapterName(line);
                        chapter.setChapterParagraphPosition(paragraph);
                        // The offset of the untrimmed line start, so any leading whitespace sits
                        // between this position and the title text.
                        chapter.setChapterBytePosition(pos);
                        chapters.add(chapter);
                    }
                    // For a 200-character text with next at 49, min(50, 200) * 100 / 200 gives 25.
                    // The long cast keeps the product from overflowing for very large texts, and
                    // posts happen only when the value changes.
                    final int percent = (int) ((long) Math.min(next + 1, text.length()) * 100 / text.length());
                    if (percent != lastPercent && progress != null) {
                        lastPercent = percent;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.currentPercentage(percent);
                            }
                        });
                    }
                    // Skips past the newline; paragraph counts every line, including blank ones.
                    pos = next + 1;
                    paragraph++;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result, which includes a failed read, keeps the chapters
                        // already saved and only reports not found.
                        if (chapters.isEmpty()) {
                            if (loadCallback != null) loadCallback.onNotFound();
                        } else {
                            // The old rows are deleted before the new ones are saved, so a book
                            // never holds two chapter lists.
                            ASDBHelper.getInstance().deleteChapters(book);
                            ASDBHelper.getInstance().saveChapters(chapters);
                            if (loadCallback != null) loadCallback.onFinishLoad(chapters);
                        }
                    }
                });
            }
        }).start();
    }
}
