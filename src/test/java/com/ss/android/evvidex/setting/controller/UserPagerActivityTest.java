package com.ss.android.evvidex.setting.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.mine.controller.UserPagerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: opening a user's page from a post (UserPagerActivity.newIntent, as BaseCircleListFragment
 * and the feed adapters call it) carries the post it came from on to the page and its fragment,
 * which log their stay with it.
 *
 * Catches a key slip (mended): newIntent and UserPagerFragment.newInstance wrote the
 * content id under "refer_content_id", while BaseActivity and BaseFragment read it through
 * PageRefer's readReferContentId ("referer_content_id").
 * Rule comment covered (UserPagerActivity): "onCreate finishes straight away if the "userid" extra
 * is null or empty".
 * The activity is only created, so the fragment gets no view and loads nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagerActivityTest {

    private LoopbackApi api;

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static UserPagerActivity open(String userId) {
        Intent intent = UserPagerActivity.newIntent(RuntimeEnvironment.getApplication(), userId, "page_post", "post_42");
        UserPagerActivity page = Robolectric.buildActivity(UserPagerActivity.class, intent).create().get();
        page.getSupportFragmentManager().executePendingTransactions();
        return page;
    }

    @Test
    public void theUserPageAndItsFragmentKnowThePostTheyWereOpenedFrom() {
        UserPagerActivity page = open("7");
        assertEquals("post_42", page.getReferContentId());
        assertEquals("page_post", page.getPageRefer());
        UserPagerFragment user = (UserPagerFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_user_pager_container);
        assertEquals("post_42", user.getReferContentId());
    }

    @Test
    public void withoutAUserIdThePageClosesAtOnce() {
        UserPagerActivity page = open("");
        assertTrue(page.isFinishing());
        assertNull(page.getSupportFragmentManager().findFragmentById(R.id.fragment_user_pager_container));
    }
}
