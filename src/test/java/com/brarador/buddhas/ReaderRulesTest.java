/*
 * Robolectric test of the e-book classes. It writes a three-chapter GBK text file and detects its
 * encoding through ASBookHelper. It then pages forward to the end and back again, checking that
 * every page end matches, checks that the font size grows, and scans for chapter titles through
 * ASChapterFactory, whose result arrives on the test activity's LoadCallback.
 */
package com.brarador.buddhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brarador.buddhas.tools.ASBookHelper;
import com.brarador.buddhas.tools.ASChapter;
import com.brarador.buddhas.tools.ASChapterFactory;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.tools.ASPageFactory;
import com.brarador.buddhas.tools.ASPageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The e-book engine the reader rests on: the detected charset, paging both ways, font size and the chapter scan. */
@RunWith(AppTestRunner.class)
public class ReaderRulesTest {

    /**
     * A bare activity that also serves as the chapter scan's callback; found stays null until
     * either callback runs, and onNotFound sets an empty list so the wait below still ends.
     */
    public static class ReadActivity extends Activity implements ASChapterFactory.LoadCallback {
        List<ASChapter> found;

        @Override
        public void onFinishLoad(List<ASChapter> chapters) {
            found = chapters;
        }

        @Override
        public void onNotFound() {
            found = new ArrayList<>();
        }
    }

    @Test
    public void pagesTurnBackToTheSameBoundariesAndChaptersAreFound() throws Exception {
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class).setup().get();
        StringBuilder text = new StringBuilder();
        for (int c = 0; c < 3; c++) {
            // Titles 第一章, 第二章 and 第三章, each followed by 30 identical body lines, all with CR LF
            // line ends.
            text.append("第").append("一二三".charAt(c)).append("章 标题\r\n");
            for (int p = 0; p < 30; p++) {
                text.append("如是我闻，一时佛在舍卫国祇树给孤独园，与大比丘众千二百五十人俱。\r\n");
            }
        }
        File file = new File(activity.getFilesDir(), "rules.txt");
        FileOutputStream out = new FileOutputStream(file);
        // Written in GBK so that the charset detection gets a file that is not UTF-8.
        out.write(text.toString().getBytes("GBK"));
        out.close();
        ASDownBean book = new ASDownBean();
        book.file_name = "rules";
        book.local_path = file.getPath();
        book.book_encoding = ASBookHelper.getEncoding(book);

        ASPageView view = new ASPageView(activity, null);
        // With no window, this manual layout is the only thing that gives the page view its
        // 480×800 size.
        view.layout(0, 0, 480, 800);
        ASPageFactory pages = ASPageFactory.getInstance(view, book);
        pages.nextPage(); // the first call shows the page of the bookmark
        List<Integer> ends = new ArrayList<>();
        ends.add(pages.getCurrentEnd());
        // Stops after 500 pages, or as soon as nextPage leaves the end unchanged, which marks the
        // last page.
        while (ends.size() < 500) {
            pages.nextPage();
            if (pages.getCurrentEnd() == ends.get(ends.size() - 1)) {
                break;
            }
            ends.add(pages.getCurrentEnd());
        }
        assertTrue(ends.size() > 3);
        // Going back from the second-to-last recorded end, each prePage must land exactly on the
        // end recorded on the way forward.
        for (int i = ends.size() - 2; i >= 0; i--) {
            pages.prePage();
            assertEquals((int) ends.get(i), pages.getCurrentEnd());
        }
        int size = pages.getFontSize();
        pages.increaseFontSize(1);
        assertTrue(pages.getFontSize() > size);

        ASChapterFactory chapters = new ASChapterFactory(activity);
        chapters.setKeyword("章");
        chapters.getChapterFromFile(activity);
        // The scan reports through the callback, so the main looper is pumped until found is set.
        assertTrue(Backend.await(() -> activity.found != null));
        // The keyword 章 matches only the three title lines, because the body line does not contain
        // it.
        assertEquals(3, activity.found.size());
        assertEquals("第二章 标题", activity.found.get(1).getChapterName().trim());
        // Closes the instance that getInstance handed out.
        ASPageFactory.close();
    }
}
