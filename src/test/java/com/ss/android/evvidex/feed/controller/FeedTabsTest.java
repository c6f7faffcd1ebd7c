/*
 * Exercises the main screen's home and find tabs under Robolectric against a LoopbackApi host.
 * setUp registers canned recommend and follow feeds, a three-tab home navigation model and a
 * signed-in account. Helpers build the main screen and switch the home pager to a tab by its
 * title, waiting for that tab's list to hold at least three rows. Another helper opens the find
 * tab and waits for ten rows. Tests override the host's answers before the screen is built, then
 * scroll or tap rows and check holder classes, view sizes, started intents, sticky EventBus events
 * and the requests the host recorded.
 */
package com.ss.android.evvidex.feed.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bytedance.bdtracker.WallpaperDisplayTransferLargeDataEvent;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.detail.controller.EventPageActivity;
import com.ss.android.evvidex.detail.controller.VideoDetailActivity;
import com.ss.android.evvidex.feed.view.BaseCirclePostFeedViewHolder;
import com.ss.android.evvidex.feed.view.FeedPicPostViewHolder;
import com.ss.android.evvidex.feed.view.FeedRecommendWallpaperHolder;
import com.ss.android.evvidex.feed.view.FeedTextPostViewHolder;
import com.ss.android.evvidex.feed.view.FeedTopicViewHolder;
import com.ss.android.evvidex.find.controller.FindFragment;
import com.ss.android.evvidex.feed.view.RecommendCommonVideoHolder;
import com.ss.android.evvidex.feed.view.RecommendGroupViewHolder;
import com.ss.android.evvidex.feed.view.RecommendMusicVideoViewHolder;
import com.ss.android.evvidex.feed.view.RecommendTagViewHolder;
import com.ss.android.evvidex.feed.view.RecommendUserViewHolder;
import com.ss.android.evvidex.feed.view.TopicHotViewHolder;
import com.ss.android.evvidex.feed.view.TopicRecommendViewHolder;
import com.ss.android.evvidex.main.controller.HomeFragmentNew;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.main.model.HomePagerAdapter;
import com.ss.android.evvidex.main.model.HomeTabModel;
import com.ss.android.evvidex.main.model.NavigateResultModel;
import com.ss.android.evvidex.topic.controller.RecommendCircleListActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs: the home page's recommend tab shows the host's posts and cards and loads the next page when
 * its end comes into view; its video and film cards show with their author and counts, and a tap
 * opens the video's detail; its event card opens that event's page;
 * the follow tab shows the followed users' posts and asks for no further
 * page once the host says there is no more; the beat tab's two columns start under the home header;
 * the find tab loads the next page of its feed, and its recommended circles stop at the host's
 * last page.
 *
 * Catches (mended): circle, wallpaper, user and tag cards whose layouts were flat lists of ids, and
 * picture rows as narrow as their text; tag cards whose posts were read as posts, not covers;
 * wallpapers left unparsed, so none opened; a
 * staggered grid's header that took one column; video cards whose layouts held none of the views
 * their holders bind (a crash), and a video card without its author (a crash); an event card that asked for the event by its name;
 * the find feed's load-more row that nothing joined,
 * and rows it announced twice; a find feed photo post without images (a crash), and the source bar
 * of a post in no circle, which showed "null" and crashed on a tap; recommended circles that kept asking after more:false.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTabsTest {

    /**
     * Two posts shared by several feeds: post 11 is a multi-photo post with one 800x600 image, and
     * post 12 is a text post with no images. Other tests splice them in with POSTS.substring(1),
     * which drops the opening bracket so entries can be put in front.
     */
    static final String POSTS = "[{\"type\":\"post\",\"entry\":{\"post_id\":11,\"type\":\"multi-photo\",\"title\":\"Pier\","
            + "\"excerpt\":\"\",\"content\":\"Evening\",\"favorites\":3,\"images\":[{\"img_id\":1,\"user_id\":5,\"width\":800,\"height\":600}],"
            + "\"site\":{\"site_id\":5,\"name\":\"Ann\",\"icon\":\"\"}}},"
            + "{\"type\":\"post\",\"entry\":{\"post_id\":12,\"type\":\"text\",\"title\":\"On light\",\"excerpt\":\"A note\",\"images\":[],"
            + "\"site\":{\"site_id\":6,\"name\":\"Bo\",\"icon\":\"\"}}}]";

    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        // Recommend answers more:true, so reaching its end asks again. Follow answers more:false,
        // so it must not ask again.
        api.reply(Urls.TC_ACTIVITY_GET_RECOMMEND, "{\"result\":\"success\",\"more\":true,\"feedList\":" + POSTS + "}");
        api.reply(Urls.TC_ACTIVITY_GET_FOLLOWLIST, "{\"result\":\"success\",\"more\":false,\"activity_list\":" + POSTS + "}");
        // The home pager gets three tabs in this order, so positions 0, 1 and 2 are recommend,
        // follow and the beat tab. list() picks among them by these same titles.
        NavigateResultModel tabs = new NavigateResultModel();
        tabs.navigateList.add(tab("recommend", "推荐"));
        tabs.navigateList.add(tab("follow", "关注"));
        tabs.navigateList.add(tab("newfilm", "卡点"));
        AppSettingManager.INSTANCE.modifyHomeNavigateModel(tabs);
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static HomeTabModel tab(String type, String name) {
        HomeTabModel tab = new HomeTabModel();
        tab.type = type;
        tab.name = name;
        return tab;
    }

    /**
     * Builds and sets up MainActivity, then idles the main looper so that posted startup work has
     * run before callers look up fragments.
     */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The list (listId) of the home tab at position, once the main screen has opened on home. */
    private RecyclerView list(int position, int listId) throws Exception {
        // The home fragment is found by the tag a FragmentPagerAdapter gives page 0 of
        // fragment_container.
        HomeFragmentNew home = (HomeFragmentNew) main().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.fragment_container + ":0");
        // This title array must follow the order set in setUp, so position selects the tab with
        // the matching name.
        home.selectTab(new String[]{"推荐", "关注", "卡点"}[position]);
        ShadowLooper.idleMainLooper();
        // The pager's adapter gives the fragment at the same position, and that fragment's view
        // holds the list with id listId.
        HomePagerAdapter pages = (HomePagerAdapter) ((androidx.viewpager.widget.ViewPager)
                home.getView().findViewById(R.id.home_viewpager)).getAdapter();
        RecyclerView list = pages.getFragment(position).getView().findViewById(listId);
        // Waiting for three rows means the first answer has been added behind any header row, for
        // example a spacer and two posts.
        LoopbackApi.await(() -> list.getAdapter().getItemCount() >= 3);
        return list;
    }

    @Test
    public void recommendShowsThePostsAndLoadsTheNextPageAtItsEnd() throws Exception {
        RecyclerView list = list(0, R.id.feed_recyclerview);
        // Row 0 is the spacer under the home header, then the two posts and the load-more row.
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof FeedPicPostViewHolder);

        // Scrolling to the last row brings the load-more row into view. With more:true a second
        // request is sent, and its two posts take the count from 4 to at least 6.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        LoopbackApi.await(() -> list.getAdapter().getItemCount() >= 6);
        // The request at index 1 is the second one recorded, the load-more request, marked by
        // type=loadmore in its query.
        assertEquals("loadmore", api.sentTo(Urls.TC_ACTIVITY_GET_RECOMMEND).get(1).query.get("type"));
    }

    @Test
    public void followStopsAskingOnceTheHostHasNoMore() throws Exception {
        RecyclerView list = list(1, R.id.feed_recyclerview);
        // Four scrolls of 3000 pixels run past the list's end several times, each idled so any
        // load it triggers would start.
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, 3000);
            ShadowLooper.idleMainLooper();
        }
        // Position 2 is post 12, the text post. Because the answer said more:false, the host still
        // saw only one request.
        assertTrue(list.findViewHolderForAdapterPosition(2) instanceof FeedTextPostViewHolder);
        assertEquals(1, api.sentTo(Urls.TC_ACTIVITY_GET_FOLLOWLIST).size());
    }

    @Test
    public void recommendShowsItsCircleWallpaperAndUserCards() throws Exception {
        // tags is left open so each use can add fields before closing the entry. The hot topic
        // adds a second type field this way.
        String tags = "{\"tags\":[{\"tag_id\":1,\"tag_name\":\"Sky\"},{\"tag_id\":2,\"tag_name\":\"Sea\"}]";
        String images = "\"images\":[{\"img_id\":1,\"user_id\":5,\"width\":800,\"height\":600},{\"img_id\":2,\"user_id\":5,\"width\":600,\"height\":800}]";
        // Seven entries, one per card type, in the order of the cards array below: topic,
        // wallpaper with posts 21 and 22, site-list, hot topic, feed-topic, site with two images,
        // and tag-recom with one cover.
        api.reply(Urls.TC_ACTIVITY_GET_RECOMMEND, "{\"result\":\"success\",\"more\":false,\"feedList\":["
                + "{\"type\":\"topic\",\"entry\":" + tags + "}},{\"type\":\"wallpaper\",\"entry\":{\"feedList\":["
                + "{\"type\":\"post\",\"entry\":{\"post_id\":21,\"images\":[]}},{\"type\":\"post\",\"entry\":{\"post_id\":22,\"images\":[]}}]}},"
                + "{\"type\":\"site-list\",\"entry\":{\"sites\":[{\"site_id\":\"8\",\"name\":\"Cy\",\"icon\":\"\",\"images\":[]},{\"site_id\":\"9\",\"name\":\"Di\",\"icon\":\"\",\"images\":[]}]}},"
                + "{\"type\":\"topic\",\"entry\":" + tags + ",\"type\":\"hot\"}},{\"type\":\"feed-topic\",\"entry\":" + tags + "}},"
                + "{\"type\":\"site\",\"entry\":{\"site_id\":\"8\",\"name\":\"Cy\",\"icon\":\"\"," + images + "}},"
                + "{\"type\":\"tag-recom\",\"entry\":{\"tag_id\":\"3\",\"tag_name\":\"Sky\",\"post_list\":[{\"post_id\":\"31\","
                + "\"cover_image\":{\"img_id\":1,\"user_id\":5,\"width\":800,\"height\":600}}]}}]}");
        RecyclerView list = list(0, R.id.feed_recyclerview);
        Class<?>[] cards = {FeedTopicViewHolder.class, FeedRecommendWallpaperHolder.class, RecommendGroupViewHolder.class,
                TopicHotViewHolder.class, TopicRecommendViewHolder.class, RecommendUserViewHolder.class, RecommendTagViewHolder.class};
        // Card i sits at adapter position i + 1, past the spacer row. Each card is scrolled into
        // view and idled so it is bound and laid out before its class and height are checked.
        for (int i = 0; i < cards.length; i++) {
            list.scrollToPosition(i + 1);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(i + 1);
            assertEquals(cards[i], card.getClass());
            assertTrue(card.itemView.getHeight() > 0);
        }
        // The user's and the tag's pictures fill the card's width.
        assertEquals(list.getWidth(), ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(6).itemView
                .findViewById(R.id.container)).getChildAt(0).getWidth());

        // A wallpaper opens the display with the card's wallpapers, parsed into their posts.
        list.scrollToPosition(2);
        ShadowLooper.idleMainLooper();
        // The wallpaper card at position 2 holds its own inner list. Clicking its first picture
        // posts the sticky event read below.
        RecyclerView wallpapers = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recycler_view);
        wallpapers.getChildAt(0).findViewById(R.id.wallpaper_image).performClick();
        // The event's card list has 2 entries, from posts 21 and 22 of the wallpaper entry.
        assertEquals(2, EventBus.getDefault().getStickyEvent(WallpaperDisplayTransferLargeDataEvent.class).getCardList().size());
    }

    /**
     * Builds one video entry with 2 favourites, comments "3" and an author named Ann, so each card
     * should show Ann and a comment count of 3.
     */
    private static String video(String vid, String title) {
        return "{\"vid\":\"" + vid + "\",\"title\":\"" + title + "\",\"created\":\"2026-01-02 10:00:00\",\"favorites\":2,"
                + "\"comments\":\"3\",\"video_width\":\"720\",\"video_height\":\"1280\",\"recommend\":true,"
                + "\"author\":{\"site_id\":5,\"name\":\"Ann\",\"icon\":\"\"}}";
    }

    @Test
    public void recommendShowsVideoAndFilmCardsAndATapOpensTheVideo() throws Exception {
        // A video entry and a new_film entry land at positions 1 and 2, and each must bind the
        // matching holder class from cards.
        api.reply(Urls.TC_ACTIVITY_GET_RECOMMEND, "{\"result\":\"success\",\"more\":false,\"feedList\":["
                + "{\"type\":\"video\",\"entry\":" + video("v1", "Dawn") + "},{\"type\":\"new_film\",\"entry\":" + video("v2", "Dusk") + "}]}");
        RecyclerView list = list(0, R.id.feed_recyclerview);
        Class<?>[] cards = {RecommendCommonVideoHolder.class, RecommendMusicVideoViewHolder.class};
        for (int i = 1; i <= 2; i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(cards[i - 1], list.findViewHolderForAdapterPosition(i).getClass());
            assertEquals("Ann", ((TextView) card.findViewById(R.id.user_name)).getText().toString());
            assertEquals("共3条评论", ((TextView) card.findViewById(R.id.tv_video_comment_count)).getText().toString());
        }
        // Tapping the film card's bottom layout should start the detail screen with that card's
        // vid "v2" as the vid extra.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.video_item_bottom_layout).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("v2", opened.getStringExtra("vid"));
    }

    @Test
    public void aVideoCardWithoutItsAuthorStillShows() throws Exception {
        // Removes exactly the author field from the JSON, so the first card has no author and its
        // name view must read empty.
        String noAuthor = video("v1", "Dawn").replace(",\"author\":{\"site_id\":5,\"name\":\"Ann\",\"icon\":\"\"}", "");
        api.reply(Urls.TC_ACTIVITY_GET_RECOMMEND, "{\"result\":\"success\",\"more\":false,\"feedList\":["
                + "{\"type\":\"video\",\"entry\":" + noAuthor + "},{\"type\":\"video\",\"entry\":" + video("v2", "Dusk") + "}]}");
        RecyclerView list = list(0, R.id.feed_recyclerview);
        View card = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("", ((TextView) card.findViewById(R.id.user_name)).getText().toString());
        // The count still reads 3 from the comments field, so a missing author does not stop the
        // rest of the card from binding.
        assertEquals("共3条评论", ((TextView) card.findViewById(R.id.tv_video_comment_count)).getText().toString());
    }

    @Test
    public void recommendsEventCardOpensThatEventsPage() throws Exception {
        // The event entry comes first and POSTS follows without its opening bracket, so the event
        // card is at position 1 and the list reaches three rows.
        api.reply(Urls.TC_ACTIVITY_GET_RECOMMEND, "{\"result\":\"success\",\"more\":false,\"feedList\":["
                + "{\"type\":\"event-recom\",\"entry\":{\"tag_id\":\"7\",\"tag_name\":\"Sky\",\"event_type\":\"competition\"}},"
                + POSTS.substring(1) + "}");
        RecyclerView list = list(0, R.id.feed_recyclerview);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The event address is filled with tag_id 7, the event card's id.
        String event = String.format(Urls.TC_EVENT_GET_DETAIL, "7");
        // The answer is registered after the tap but before the event page is built, so the page's
        // first request finds it.
        api.reply(event, "{\"result\":\"success\",\"event_info\":{\"tag_id\":\"7\",\"tag_name\":\"Sky\",\"title\":\"Sky\",\"images\":[\"\"]}}");
        Robolectric.buildActivity(EventPageActivity.class, opened).setup();
        LoopbackApi.await(() -> !api.sentTo(event).isEmpty());
        // The event request carries type=id in its query, so the event is asked for by its tag id.
        assertEquals("id", api.sentTo(event).get(0).query.get("type"));
    }

    @Test
    public void theBeatTabsColumnsStartUnderTheHomeHeader() throws Exception {
        // Two videos of different heights, 1280 and 960, one for each column.
        api.reply(Urls.TC_NEW_FILM_RECOMMEND_LIST, "{\"result\":\"success\",\"more\":false,\"video_list\":["
                + "{\"vid\":\"v1\",\"title\":\"Dawn\",\"video_width\":\"720\",\"video_height\":\"1280\",\"author\":{\"site_id\":5,\"name\":\"Ann\"}},"
                + "{\"vid\":\"v2\",\"title\":\"Dusk\",\"video_width\":\"720\",\"video_height\":\"960\",\"author\":{\"site_id\":6,\"name\":\"Bo\"}}]}");
        // Position 2 is the beat tab, and its list has the id recycler_view.
        RecyclerView list = list(2, R.id.recycler_view);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 is the header, and its layout params must span both columns.
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) header.getLayoutParams()).isFullSpan());
        // With the header spanning the full width, rows 1 and 2 fill the two columns side by side,
        // so their tops match.
        assertEquals(list.findViewHolderForAdapterPosition(1).itemView.getTop(), list.findViewHolderForAdapterPosition(2).itemView.getTop());
    }

    /** The find tab's feed, once it lists its first page. */
    private static RecyclerView findFeed(MainActivity main) throws Exception {
        // Switches to the find tab and idles so its fragment exists before it is searched for
        // among the fragment manager's fragments.
        main.selectTab("find");
        ShadowLooper.idleMainLooper();
        // findFirst().get() fails the test if no FindFragment is present.
        RecyclerView list = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FindFragment)
                .findFirst().get().getView().findViewById(R.id.feed_recyclerview);
        // Seven headers (contests, five circle lists, the feed's title), the posts and the load-more row.
        LoopbackApi.await(() -> list.getAdapter().getItemCount() >= 10);
        return list;
    }

    @Test
    public void theFindTabLoadsTheNextPageOfItsFeed() throws Exception {
        api.reply(Urls.TC_TOPIC_GET_NEW_FEEDS, "{\"result\":\"success\",\"more\":true,\"feedList\":" + POSTS + "}");
        RecyclerView list = findFeed(main());
        // firstPage records the count after the first page, so the wait below requires two more
        // rows from the second page's posts.
        int firstPage = list.getAdapter().getItemCount();
        // A single scroll of 30000 pixels runs past the end and brings the load-more row into
        // view.
        list.scrollBy(0, 30000);
        LoopbackApi.await(() -> api.sentTo(Urls.TC_TOPIC_GET_NEW_FEEDS).size() >= 2 && list.getAdapter().getItemCount() >= firstPage + 2);
        assertEquals("loadmore", api.sentTo(Urls.TC_TOPIC_GET_NEW_FEEDS).get(1).query.get("type"));
    }

    @Test
    public void theFindFeedShowsAPhotoPostWithoutImagesAndTakesATapOnTheSourceOfAPostWithoutCircles() throws Exception {
        // Post 13 is a multi-photo post with an empty image list, placed ahead of the two shared
        // posts.
        api.reply(Urls.TC_TOPIC_GET_NEW_FEEDS, "{\"result\":\"success\",\"more\":false,\"feedList\":[{\"type\":\"post\",\"entry\":"
                + "{\"post_id\":13,\"type\":\"multi-photo\",\"title\":\"Gone\",\"images\":[],\"site\":{\"site_id\":7,\"name\":\"Cy\",\"icon\":\"\"}}},"
                + POSTS.substring(1) + "}");
        MainActivity main = main();
        RecyclerView list = findFeed(main);
        View sourceBar = null;
        // Each position is scrolled into view and idled so every row is bound once. The source bar
        // is kept from whichever holder shows post 11.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof BaseCirclePostFeedViewHolder
                    && "11".equals(((BaseCirclePostFeedViewHolder) holder).getItem().postCard.getPost_id())) {
                sourceBar = holder.itemView.findViewById(R.id.circle_source_bar);
            }
        }
        // Post 11 is in no circle: its source bar names none, and a tap on it does nothing.
        assertEquals("来自", ((TextView) sourceBar.findViewById(R.id.tv_circle_source_name)).getText().toString());
        sourceBar.performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theRecommendedCirclesStopAtTheHostsLastPage() throws Exception {
        // The host's only page holds two circles and says more:false.
        api.reply(Urls.TC_TOPIC_LIST, "{\"result\":\"success\",\"more\":false,\"tag_list\":["
                + "{\"tag_id\":1,\"tag_name\":\"Sky\"},{\"tag_id\":2,\"tag_name\":\"Sea\"}]}");
        MainActivity main = main();
        // launchRecommend starts the list screen from main, and the started intent is taken with
        // getNextStartedActivity to build that screen under Robolectric.
        RecommendCircleListActivity.launchRecommend(main, "page_find", "hot", "热门圈子");
        RecyclerView list = Robolectric.buildActivity(RecommendCircleListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.recycler_view);
        // Two laid-out children show that the first page is on screen.
        LoopbackApi.await(() -> list.getChildCount() == 2);
        // Each scroll is followed by a short real sleep and a looper idle, giving any background
        // load time to answer. One recorded request and two items then show that no further page
        // was asked for.
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, 3000);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, api.sentTo(Urls.TC_TOPIC_LIST).size());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
