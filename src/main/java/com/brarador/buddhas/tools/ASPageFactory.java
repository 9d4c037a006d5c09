/*
 * Paginates a whole book text held in memory. The current page is the character range from begin
 * up to, but not including, end, plus the wrapped lines shown. Each getInstance(view, book)
 * replaces the single static instance and registers it with the view, which then forwards draw and
 * size changes here. Forward paging reuses end as the next begin. Backward paging re-wraps
 * paragraphs backwards to find where the previous page starts. Font size, bookmark and night mode
 * are read from and saved to ASBookHelper.
 */
package com.brarador.buddhas.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 经文分页：按 ASPageView 的大小和字号把正文排成一页页，画到 View 上；位置为正文中的字符偏移
 */
public class ASPageFactory {
    /**
     * Only one factory exists at a time. getInstance() without arguments returns null before the
     * first open and after close.
     */
    private static ASPageFactory instance;

    private ASPageView pageView;
    private ASDownBean book;
    private String text;
    /**
     * begin and end are character offsets into text, with end exclusive. They are equal until the
     * first layout.
     */
    private int begin;
    private int end;
    //当前页的各行，null 表示还没有排过版
    private List<String> lines;
    private Paint paint;
    private Paint infoPaint;
    private DisplayMetrics dm;
    private int fontSize;
    private int minFontSize, maxFontSize, fontStep;
    private int margin;
    private int bgColor, textColor;

    public static ASPageFactory getInstance() {
        return instance;
    }

    public static synchronized ASPageFactory getInstance(ASPageView view, ASDownBean book) {
        instance = new ASPageFactory(view, book);
        return instance;
    }

    public static void close() {
        instance = null;
    }

    private ASPageFactory(ASPageView view, ASDownBean book) {
        this.pageView = view;
        this.book = book;
        dm = view.getResources().getDisplayMetrics();
        // Every size is in pixels scaled by density. For example, density 2 gives margin 32, step
        // 4, a range of 24 to 72 and a requested default of 36.
        margin = (int) (16 * dm.density);
        fontStep = (int) Math.max(1, 2 * dm.density);
        minFontSize = (int) (12 * dm.density);
        maxFontSize = (int) (36 * dm.density);
        fontSize = ASBookHelper.getInstance().getFontSize((int) (18 * dm.density));
        boolean night = ASBookHelper.getInstance().isNightMode();
        bgColor = night ? 0xFF1B1B1B : 0xFFF6F1E7;
        textColor = night ? 0xFF7E7E7E : 0xFF3D3D3D;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(fontSize);
        infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoPaint.setColor(textColor);
        infoPaint.setTextSize(12 * dm.density);

        text = ASBookHelper.readText(book);
        // The saved bookmark start is clamped to 0..text length. begin and end both start there,
        // so the first nextPage lays out the page at the bookmark.
        begin = end = Math.max(0, Math.min(ASBookHelper.getInstance().getBookmarkStart(book.file_name), text.length()));
        view.setFactory(this);
    }

    public ASDownBean getBook() {
        return book;
    }

    public int getCurrentEnd() {
        return end;
    }

    public int getFontSize() {
        return fontSize;
    }

    //第一次调用显示书签所在页，之后每次往后翻一页
    public void nextPage() {
        // Before the first layout, lines is null, so the first call lays out at begin without
        // advancing. Later calls move to end and stop once end reaches the text length.
        if (lines != null) {
            if (end >= text.length()) return;
            begin = end;
        }
        layout();
    }

    public void prePage() {
        // Stops at the start only after a page has been shown; findPrevBegin(0) would return 0
        // anyway.
        if (lines != null && begin <= 0) return;
        begin = findPrevBegin(begin);
        layout();
    }

    //跳到正文中的某个位置（如章节起点）
    public void setPosition(int position) {
        position = Math.max(0, position);
        // A position at or past the end shows the last full page rather than an empty one.
        begin = position >= text.length() ? findPrevBegin(text.length()) : position;
        layout();
    }

    //阅读进度 0-100
    public int getProgress() {
        // Based on begin, so the first page reads 0. The long multiplication keeps begin*100 from
        // overflowing on very long texts.
        return text.length() == 0 ? 0 : (int) (begin * 100L / text.length());
    }

    //按进度 0-100 跳转，返回新页的起点
    public int setProgress(int progress) {
        // For example, 10000 characters at 25 gives offset 2500. The page starts exactly there,
        // not at a line start computed from the beginning of the text.
        setPosition((int) (text.length() * (long) progress / 100));
        return begin;
    }

    public void increaseFontSize(int steps) {
        setFontSize(fontSize + steps * fontStep);
    }

    public void decreaseFontSize(int steps) {
        setFontSize(fontSize - steps * fontStep);
    }

    private void setFontSize(int size) {
        size = Math.max(minFontSize, Math.min(maxFontSize, size));
        // A clamped size equal to the current one (for example, already at the maximum) skips
        // saving and relayout.
        if (size == fontSize) return;
        fontSize = size;
        paint.setTextSize(fontSize);
        ASBookHelper.getInstance().setFontSize(fontSize);
        // Relayout keeps begin, so the page still starts at the same character and only end moves.
        layout();
    }

    public void saveBookmark() {
        ASBookHelper.getInstance().setBookmarkStart(book.file_name, begin);
        ASBookHelper.getInstance().setBookmarkEnd(book.file_name, end);
    }

    void onSizeChanged() {
        // Relayouts only after a page has been laid out; before that, nextPage does the first
        // layout.
        if (lines != null) layout();
    }

    void draw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (lines == null) return;
        // The first baseline sits one font size below the top margin, and each following line is
        // 1.5 font sizes lower.
        float y = margin + fontSize;
        for (String line : lines) {
            canvas.drawText(line, margin, y, paint);
            y += lineHeight();
        }
        // The footer uses end, so the last page reads 100.0%, unlike getProgress, which uses
        // begin. Empty text shows 100.0%.
        float percent = text.length() == 0 ? 100f : end * 100f / text.length();
        canvas.drawText(String.format(Locale.getDefault(), "%.1f%%", percent), margin, height() - margin / 2f, infoPaint);
    }

    private int width() {
        int w = pageView.getWidth();
        // Falls back to the screen size before the view has been measured.
        return w > 0 ? w : dm.widthPixels;
    }

    private int height() {
        int h = pageView.getHeight();
        return h > 0 ? h : dm.heightPixels;
    }

    private float lineHeight() {
        return fontSize * 1.5f;
    }

    private int linesPerPage() {
        float available = height() - 2 * margin - infoPaint.getTextSize();
        // Counts the lines that fit between the margins above the footer text: the first line
        // needs fontSize and each later one needs lineHeight. For example, height 1000, margin 32,
        // footer 24 and font 36 give 912 available, (912-36)/54 = 16, plus 1 = 17 lines. The
        // result is never below 1.
        return Math.max(1, (int) ((available - fontSize) / lineHeight()) + 1);
    }

    //从 start 开始的一行在哪里结束（换行符算在本行里）
    private int lineEnd(int start) {
        int paragraphEnd = text.indexOf('\n', start);
        if (paragraphEnd < 0) paragraphEnd = text.length();
        // An empty line, where start is on a newline, consumes only that newline.
        if (paragraphEnd == start) return start + 1;
        // breakText measures how many characters of this paragraph fit in the width between the
        // margins.
        int count = paint.breakText(text, start, paragraphEnd, true, width() - 2 * margin, null);
        // Takes at least one character so layout and findPrevBegin always advance, and never more
        // than the rest of the paragraph.
        int e = start + Math.max(1, Math.min(count, paragraphEnd - start));
        // When a line reaches the paragraph end, it takes the newline too so the next line starts
        // after it. The last paragraph has no newline to take.
        return e == paragraphEnd && paragraphEnd < text.length() ? paragraphEnd + 1 : e;
    }

    //从 begin 排出当前页
    private void layout() {
        lines = new ArrayList<>();
        int n = linesPerPage();
        int pos = begin;
        while (lines.size() < n && pos < text.length()) {
            int e = lineEnd(pos);
            // Newlines count toward offsets but are stripped from the drawn strings.
            lines.add(text.substring(pos, e).replace("\n", ""));
            pos = e;
        }
        // end becomes the first character not shown, which is where the next page begins.
        end = pos;
        pageView.invalidate();
    }

    //往前倒推一整页，返回上一页的起点
    private int findPrevBegin(int pos) {
        int n = linesPerPage();
        List<Integer> starts = new ArrayList<>();
        int p = pos;
        // Walks back a paragraph at a time and wraps each one forward from its start with lineEnd,
        // exactly as layout does, so the result is a line start layout would produce. p - 2 skips
        // the newline that ends the previous paragraph.
        while (p > 0 && starts.size() < n) {
            int paragraphStart = text.lastIndexOf('\n', p - 2) + 1;
            List<Integer> paragraph = new ArrayList<>();
            for (int s = paragraphStart; s < p; s = lineEnd(s)) paragraph.add(s);
            // Prepending keeps starts in text order as earlier paragraphs are added.
            starts.addAll(0, paragraph);
            p = paragraphStart;
        }
        // The nth line start from the end begins the page that ends at pos. For example, with 17
        // lines per page and 20 starts collected, it returns starts[3]. With fewer than n lines
        // before pos, it returns 0.
        return starts.size() >= n ? starts.get(starts.size() - n) : 0;
    }
}
