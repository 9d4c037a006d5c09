/*
 * One table-of-contents entry for a book: its title, the line it starts on, and its position in
 * the text. ASChapterFactory creates these, and ASDBHelper saves and loads them by file_name.
 */
package com.brarador.buddhas.tools;

/**
 * 经文章节（位置为解码后正文中的字符偏移）
 */
public class ASChapter {
    public String file_name;
    private String chapterName;
    private int chapterParagraphPosition;
    private int chapterBytePosition;

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /**
     * Zero-based index of the title's line, counting blank lines too.
     */
    public int getChapterParagraphPosition() {
        return chapterParagraphPosition;
    }

    public void setChapterParagraphPosition(int chapterParagraphPosition) {
        this.chapterParagraphPosition = chapterParagraphPosition;
    }

    /**
     * ASChapterFactory sets this to the character offset where the title line starts in the text
     * from readText.
     */
    public int getChapterBytePosition() {
        return chapterBytePosition;
    }

    public void setChapterBytePosition(int chapterBytePosition) {
        this.chapterBytePosition = chapterBytePosition;
    }
}
