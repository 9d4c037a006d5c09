/*
 * Drives the topics tab of the home screen under Robolectric, with the Backend test double
 * answering each named request from replies queued beforehand. setUp queues the tag, topic-home
 * and article replies, builds MainActivity, and waits until the FragmentSpecial nested in
 * FragmentFirstView has a list adapter. Every test starts from that state. special() finds that
 * fragment through both fragment managers. openArticle reaches SpecialTwoDetailsPage either from
 * the tab's latest-news list or through NewsListPage. The tests cover adding and deleting a
 * comment, an empty comment and an expired session (code 2), a video topic, and search paging.
 * user and waitFor come from PostsJobTest, and pullUpAtTheEnd from OfferingsJobTest.
 */
package com.brarador.buddhas.jobs;

import static com.brarador.buddhas.jobs.PostsJobTest.user;
import static com.brarador.buddhas.jobs.PostsJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.pages.FragmentFirstView;
import com.brarador.buddhas.pages.FragmentSpecial;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.NewsListPage;
import com.brarador.buddhas.pages.SpecialTwoDetailsPage;
import com.brarador.buddhas.pages.SpecialOneDetailsPage;
import com.brarador.buddhas.pages.SpecialOnePage;
import com.brarador.buddhas.pages.SpecialSearchPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The topics tab of the home page: latest news, an article with its comments, a topic. */
@RunWith(AppTestRunner.class)
public class TopicsNewsJobTest {
    /**
     * The running Application cast to App, reassigned in setUp.
     */
    App app;
    /**
     * The home activity built in setUp that hosts the topics fragment.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Resets Backend so that the calls(...).get(0) lookups in each test see that test's own
        // requests.
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        app.setUserData(user(0));
        // One tag with isdefault 1, which the home page uses for its default tab.
        Backend.reply("Index&tagIndex", 0, "ok", new JSONArray().put(new JSONObject().put("cateid", 3).put("title", "专题").put("isdefault", 1)));
        // zixun fills the latest-news list (wrapListview) with article 21. zhuanti fills the topic
        // list with topic 31, whose template_id 1 makes it a video topic.
        Backend.reply("Zhuanti&indexNew", 0, "ok", new JSONObject()
                .put("zixun", new JSONArray().put(new JSONObject().put("id", 21).put("title", "法会通知").put("fromsource", "本寺").put("addtime", "今天").put("views", "5")))
                .put("zhuanti", new JSONArray().put(new JSONObject().put("id", 31).put("template_id", 1).put("title", "浴佛节").put("content", "浴佛节专题"))));
        // The article reply starts with commentNum 1 and "1条评论" and one comment by userid 8. The
        // comment tests count up and down from that.
        Backend.reply("Zhuanti&zixunDetail", 0, "ok", new JSONObject().put("id", 21).put("zhuanti_id", 0).put("title", "法会通知")
                .put("views", "6").put("commentNum", 1).put("comments", "1条评论").put("content_url", "")
                .put("commentlist", new JSONArray().put(new JSONObject().put("id", 41).put("userid", 8).put("content", "随喜").put("nickname", "他人"))));
        // setup() alone does not guarantee the fragment has its data, so the wait below covers the
        // fragment, its view and its list adapter.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> special() != null && special().getView() != null
                && ((ListView) special().getView().findViewById(R.id.listView)).getAdapter() != null));
    }

    /**
     * Searches the activity's fragments for FragmentFirstView, then that fragment's children for
     * FragmentSpecial. It returns null while none is attached, which the wait in setUp tolerates.
     */
    FragmentSpecial special() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentFirstView) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof FragmentSpecial) {
                        return (FragmentSpecial) c;
                    }
                }
            }
        }
        return null;
    }

    /** Opens the article from the latest-news list of the tab, or from the full news list ("全部新闻"). */
    SpecialTwoDetailsPage openArticle(boolean fromAllNews) throws Exception {
        // from tracks which activity starts the detail page, so getNextStartedActivity is read
        // from the right shadow.
        Activity from = main;
        ListView news = special().getView().findViewById(R.id.wrapListview);
        if (fromAllNews) {
            // The full news list is requested only on this path, so its reply is queued just
            // before newsAllText is clicked.
            Backend.reply("Zhuanti&zixunList", 0, "ok", new JSONArray().put(new JSONObject().put("id", 21).put("title", "法会通知")));
            special().getView().findViewById(R.id.newsAllText).performClick();
            from = Robolectric.buildActivity(NewsListPage.class, shadowOf(main).getNextStartedActivity()).setup().get();
            news = from.findViewById(R.id.listView);
            // An effectively final copy of news for the lambda below.
            ListView all = news;
            assertTrue(waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 1));
        }
        // Row 0 on either path is article 21, whose title is checked before the click.
        View item = news.getAdapter().getView(0, null, news);
        assertEquals("法会通知", ((TextView) item.findViewById(R.id.titleText)).getText().toString());
        item.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SpecialTwoDetailsPage.class.getName(), intent.getComponent().getClassName());
        SpecialTwoDetailsPage page = Robolectric.buildActivity(SpecialTwoDetailsPage.class, intent).setup().get();
        // The page is returned only after the detail reply has filled titleText.
        assertTrue(waitFor(() -> "法会通知".equals(((TextView) page.findViewById(R.id.titleText)).getText().toString())));
        return page;
    }

    @Test
    public void readNewsCommentAndDeleteOwnComment() throws Exception {
        // The new comment comes back with id 42 and userid 7.
        Backend.reply("Zhuanti&addComment", 0, "评论成功", new JSONObject().put("id", 42).put("userid", 7).put("content", "善哉").put("nickname", "莲友"));
        Backend.reply("Zhuanti&delComment", 0, "删除成功", null);
        SpecialTwoDetailsPage page = openArticle(false);
        assertEquals(21, Backend.calls("Zhuanti&zixunDetail").get(0).params.getInt("id"));
        TextView count = page.findViewById(R.id.commentsNumText);
        assertEquals("1条评论", count.getText().toString());

        ((EditText) page.findViewById(R.id.inputMsgEdit)).setText("善哉");
        page.findViewById(R.id.sendText).performClick();
        // The count text goes from "1条评论" to "2条评论" after the reply, with no reload of the detail.
        assertTrue(waitFor(() -> "2条评论".equals(count.getText().toString())));
        JSONObject sent = Backend.calls("Zhuanti&addComment").get(0).params;
        assertEquals("善哉", sent.getString("content"));
        assertEquals(21, sent.getInt("id"));

        ListView comments = page.findViewById(R.id.wrapListView);
        ListAdapter adapter = comments.getAdapter();
        // The new comment is at position 0, ahead of the original one at position 1.
        View own = adapter.getView(0, null, comments);
        // Only the row for the userid 7 comment shows deleteText; the userid 8 row keeps it GONE.
        assertEquals(View.VISIBLE, own.findViewById(R.id.deleteText).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, comments).findViewById(R.id.deleteText).getVisibility());
        own.findViewById(R.id.deleteText).performClick();
        // Deleting comment 42 takes the count back to "1条评论".
        assertTrue(waitFor(() -> "1条评论".equals(count.getText().toString())));
        assertEquals(42, Backend.calls("Zhuanti&delComment").get(0).params.getInt("id"));
    }

    /**
     * From the full news list: an empty comment is refused on the page; a comment with an expired session (2) clears
     * the user and opens LoginPage.
     */
    @Test
    public void commentChecksAndExpiredSession() throws Exception {
        // Code 2 marks an expired session for the comment request.
        Backend.reply("Zhuanti&addComment", 2, "请重新登录", null);
        SpecialTwoDetailsPage page = openArticle(true);
        // With no text entered, the page shows "请输入内容" and sends no addComment request, as the
        // empty calls list confirms.
        page.findViewById(R.id.sendText).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.calls("Zhuanti&addComment").isEmpty());

        ((EditText) page.findViewById(R.id.inputMsgEdit)).setText("善哉");
        page.findViewById(R.id.sendText).performClick();
        // The code 2 reply clears the stored user and starts LoginPage from the detail page.
        assertTrue(waitFor(() -> app.getUserData() == null));
        assertEquals(LoginPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** A video topic (template 1): its video list, then one video's page. */
    @Test
    public void videoTopicListsItsVideos() throws Exception {
        Backend.reply("Zhuanti&templateVideoList", 0, "ok", new JSONObject().put("content", "浴佛节专题")
                .put("videos", new JSONArray().put(new JSONObject().put("id", 71).put("zhuanti_id", 31).put("title", "浴佛开示"))));
        Backend.reply("Zhuanti&templateVideoDetail", 0, "ok", new JSONObject().put("comments", new JSONArray())
                .put("info", new JSONObject().put("id", 71).put("title", "浴佛开示")));
        ListView list = special().getView().findViewById(R.id.listView);
        // Position getHeaderViewsCount() skips any header rows, so topic 31 is the row clicked.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SpecialOnePage.class.getName(), intent.getComponent().getClassName());
        SpecialOnePage topic = Robolectric.buildActivity(SpecialOnePage.class, intent).setup().get();
        GridView videos = topic.findViewById(R.id.wrapGridView);
        assertTrue(waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 1));
        // The video list is requested with zhuanti_id 31, taken from the clicked topic.
        assertEquals(31, Backend.calls("Zhuanti&templateVideoList").get(0).params.getInt("zhuanti_id"));
        videos.getAdapter().getView(0, null, videos).performClick();
        intent = shadowOf(topic).getNextStartedActivity();
        assertEquals(SpecialOneDetailsPage.class.getName(), intent.getComponent().getClassName());
        // Clicking video 71 opens SpecialOneDetailsPage, which requests that id.
        SpecialOneDetailsPage video = Robolectric.buildActivity(SpecialOneDetailsPage.class, intent).setup().get();
        assertTrue(waitFor(() -> "浴佛开示".equals(((TextView) video.findViewById(R.id.titleText)).getText().toString())));
        assertEquals(71, Backend.calls("Zhuanti&templateVideoDetail").get(0).params.getInt("id"));
    }

    /** The topic search: loading more asks for the next page of results. */
    @Test
    public void topicSearchLoadsItsNextPage() throws Exception {
        // The first page has two results.
        Backend.reply("Zhuanti&ztsearch", 0, "ok", new JSONArray()
                .put(new JSONObject().put("anchorid", 5).put("anchor_name", "明心").put("content", "浴佛"))
                .put(new JSONObject().put("anchorid", 6).put("anchor_name", "慧海").put("content", "浴佛")));
        SpecialSearchPage search = Robolectric.buildActivity(SpecialSearchPage.class).setup().get();
        ((EditText) search.findViewById(R.id.wordsEdit)).setText("浴佛");
        search.findViewById(R.id.searchText).performClick();
        ListView results = search.findViewById(R.id.listView);
        assertTrue(waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2));
        // The first search asks for page 1.
        assertEquals(1, Backend.calls("Zhuanti&ztsearch").get(0).params.getInt("page"));
        // A one-item reply is queued for the next page before the pull-up.
        Backend.reply("Zhuanti&ztsearch", 0, "ok", new JSONArray().put(new JSONObject().put("anchorid", 7).put("anchor_name", "圆照")));
        // pullUpAtTheEnd triggers load-more on the refresh layout.
        OfferingsJobTest.pullUpAtTheEnd(results, search.findViewById(R.id.refreshLayout));
        // The new result is appended to the two already shown: 2 + 1 = 3 rows.
        assertTrue(waitFor(() -> results.getAdapter().getCount() == 3));
        // The load-more request asks for page 2.
        assertEquals(2, Backend.calls("Zhuanti&ztsearch").get(1).params.getInt("page"));
    }
}
