/*
 * Runs the music album detail screen end to end under Robolectric, with every request answered by
 * a LoopbackApi from canned JSON that the film helpers build. Each case registers its replies
 * first, then opens the activity from an intent carrying only a post id or a parsed PostCard. It
 * waits for the requests the screen sends, then moves real time and the main looper forward before
 * checking views and the process-wide MediaPlayerController. The first case follows the flow on to
 * MusicSameAlbumListActivity and PhotoPublishStartActivity by building each from the intent the
 * previous page started.
 */
package com.ss.android.evvidex.photomovie.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ss.android.evvidex.LoopbackApi;
import com.google.gson.Gson;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.music.MediaPlayerController;
import com.ss.android.evvidex.publish.controller.PhotoPublishStartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * Job: a film opened from the web bridge's music_post (HomeMusicAlbumDetailActivity.buildIntent
 * with the post id, from push) is fetched and listed first, before the films that follow it, and
 * its music plays over its pictures, which advance as slides; its music name opens the same-music
 * page, leaving the film's music paused, and that page lists the music's films and its "make same"
 * opens the publish page.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAlbumDetailTest {

    /**
     * The same URL is the film JSON's music_url and the key of the ShadowMediaPlayer media info,
     * so the shadow player finds the registered duration for the source the screen plays.
     */
    private static final String MUSIC = "http://127.0.0.1:9/music/77.mp3";

    /**
     * A fresh server for each case, so replies and recorded requests never carry over between
     * cases.
     */
    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Builds a multi-photo post with two 600x800 images whose img_id is the id with 0 or 1
     * appended, so 501 gives 5010 and 5011. The music text is pasted raw before the closing brace,
     * so it must be empty or begin with a comma.
     */
    private static String film(int id, String music) {
        return "{\"post_id\":" + id + ",\"type\":\"multi-photo\",\"excerpt\":\"film " + id + "\","
                + "\"site\":{\"site_id\":\"5\",\"name\":\"Ann\",\"icon\":\"http://127.0.0.1:9/a.jpg\"},\"tags\":[{\"tag_id\":\"9\",\"tag_name\":\"sea\"}],"
                + "\"images\":[{\"img_id\":" + id + "0,\"user_id\":5,\"width\":600,\"height\":800},"
                + "{\"img_id\":" + id + "1,\"user_id\":5,\"width\":600,\"height\":800}]" + music + "}";
    }

    /**
     * Music 77 is the id that the same-music request puts into TC_MUSIC_ALBUM_LIST.
     */
    private static String film(int id) {
        return film(id, ",\"music\":{\"music_id\":77,\"music_name\":\"Rain\",\"author_name\":\"Bob\",\"music_url\":\"" + MUSIC + "\"}");
    }

    // The music starts after the list's timers (real time) and the player's preparation (looper
    // time), so both clocks move.
    private static void idle() throws InterruptedException {
        // Twenty rounds give about 500 ms of wall time and 1000 ms of looper time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void aPushedFilmListsWithTheFilmsAfterItPlaysAndLeadsToItsMusic() throws Exception {
        // MediaInfo takes the duration (30000 ms) and the preparation delay (10 ms), so preparing
        // completes once the looper passes 10 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC), new ShadowMediaPlayer.MediaInfo(30000, 10));
        // TC_USER_GET_POST is a format string taking the post id; 501 is the pushed one, which the
        // screen must fetch because the intent carries only its id.
        api.reply(String.format(Urls.TC_USER_GET_POST, "501"), "{\"result\":\"success\",\"post\":" + film(501) + "}");
        // The follow-on list holds 502 and 503 with more false, so no further page is asked for.
        api.reply(Urls.TC_GET_MUSIC_ALBUM_LIST, "{\"result\":\"success\",\"more\":false,\"post_list\":[" + film(502) + "," + film(503) + "]}");
        api.reply(String.format(Urls.TC_MUSIC_ALBUM_LIST, "77"), "{\"result\":\"success\",\"more\":false,\"counts\":\"2\",\"post_list\":[" + film(502) + "," + film(503) + "]}");

        // setup() runs create, start and resume, so the fetch of post 501 starts here.
        ActivityController<HomeMusicAlbumDetailActivity> detail = Robolectric.buildActivity(HomeMusicAlbumDetailActivity.class,
                HomeMusicAlbumDetailActivity.buildIntent("push", "501", true)).setup();
        HomeMusicAlbumDetailActivity activity = detail.get();
        // The list request goes out only after the pushed post is known, which is why its
        // from_post_id can be checked as 501.
        LoopbackApi.await(() -> !api.sentTo(Urls.TC_GET_MUSIC_ALBUM_LIST).isEmpty());
        idle();
        assertEquals("501", api.sentTo(Urls.TC_GET_MUSIC_ALBUM_LIST).get(0).query.get("from_post_id"));

        RecyclerView list = activity.findViewById(R.id.common_recyclerview);
        // Three rows: the pushed 501 followed by 502 and 503.
        assertEquals(3, list.getAdapter().getItemCount());
        // The first row is as tall as the list, so each film fills the screen as one page.
        assertTrue(list.getChildCount() > 0 && list.getChildAt(0).getHeight() == list.getHeight());
        // The controller is a singleton; a tag of 501 shows the music playing is the first film's
        // own.
        assertTrue(MediaPlayerController.Companion.getInstance().isPlaying());
        assertEquals("501", MediaPlayerController.Companion.getInstance().getMTag());
        // The film's two pictures are its slides, and the next one follows after the slide's time.
        ViewPager slides = list.getChildAt(0).findViewById(R.id.view_pager_bg);
        assertEquals(2, slides.getAdapter().getCount());
        // Polls up to 100 rounds, each 25 ms of sleep and 100 ms of looper time, until the pager
        // leaves slide 0. If it never moves, the assertion below fails at 0.
        for (int i = 0; i < 100 && slides.getCurrentItem() == 0; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, slides.getCurrentItem());

        list.getChildAt(0).findViewById(R.id.tv_music_name).performClick();
        // The detail page is paused by hand, as the system would do when the same-music page
        // covers it; the music is expected to stop with that pause.
        detail.pause();
        assertFalse(MediaPlayerController.Companion.getInstance().isPlaying());
        Intent same = shadowOf(activity).getNextStartedActivity();
        // The new page is built from the intent the tap recorded, so the request awaited next, for
        // music 77, must come from that intent's extras.
        MusicSameAlbumListActivity music = Robolectric.buildActivity(MusicSameAlbumListActivity.class, same).setup().get();
        LoopbackApi.await(() -> !api.sentTo(String.format(Urls.TC_MUSIC_ALBUM_LIST, "77")).isEmpty());
        idle();
        RecyclerView grid = music.findViewById(R.id.musicAlbumRecyclerView);
        // At least the two films of the reply are listed.
        assertTrue(grid.getAdapter().getItemCount() >= 2);
        assertTrue(grid.getChildAt(0).getHeight() > 0);

        // An identity and token are stored in AccountManager before the make-same tap, as the
        // publish tests also do before posting.
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
        music.findViewById(R.id.add_music_album_iv_send).performClick();
        Intent make = shadowOf(music).getNextStartedActivity();
        assertEquals(PhotoPublishStartActivity.class.getName(), make.getComponent().getClassName());
        // Building the publish page from the recorded intent checks that it opens without
        // throwing.
        Robolectric.buildActivity(PhotoPublishStartActivity.class, make).setup();
    }

    @Test
    public void aPushedPostWithoutMusicTellsTheUserAndLeaves() throws Exception {
        // film(504, "") has no music field at all.
        api.reply(String.format(Urls.TC_USER_GET_POST, "504"), "{\"result\":\"success\",\"post\":" + film(504, "") + "}");

        HomeMusicAlbumDetailActivity activity = Robolectric.buildActivity(HomeMusicAlbumDetailActivity.class,
                HomeMusicAlbumDetailActivity.buildIntent("push", "504", true)).setup().get();
        // The screen finishes itself; the toast text left behind is then checked.
        LoopbackApi.await(activity::isFinishing);
        assertEquals("音乐不见了，看看其他的吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFilmOpenedOnTheOpenDetailScreenReplacesTheShownOne() throws Exception {
        api.reply(String.format(Urls.TC_USER_GET_POST, "501"), "{\"result\":\"success\",\"post\":" + film(501) + "}");
        // An empty list, so only the pushed film is shown before the new one arrives.
        api.reply(Urls.TC_GET_MUSIC_ALBUM_LIST, "{\"result\":\"success\",\"more\":false,\"post_list\":[]}");
        ActivityController<HomeMusicAlbumDetailActivity> detail = Robolectric.buildActivity(HomeMusicAlbumDetailActivity.class,
                HomeMusicAlbumDetailActivity.buildIntent("push", "501", true)).setup();
        LoopbackApi.await(() -> !api.sentTo(Urls.TC_GET_MUSIC_ALBUM_LIST).isEmpty());

        // The overload taking a PostCard is used here, so the new film arrives as an object rather
        // than an id to fetch.
        PostCard card = new Gson().fromJson(film(602), PostCard.class);
        // newIntent delivers the intent to the already open instance instead of starting another.
        detail.newIntent(HomeMusicAlbumDetailActivity.Companion.buildIntent(detail.get(), "feed", card, false));
        // A second list request, anchored at 602, shows that the new film replaced the one shown.
        LoopbackApi.await(() -> api.sentTo(Urls.TC_GET_MUSIC_ALBUM_LIST).size() > 1);
        assertEquals("602", api.sentTo(Urls.TC_GET_MUSIC_ALBUM_LIST).get(1).query.get("from_post_id"));
    }
}
