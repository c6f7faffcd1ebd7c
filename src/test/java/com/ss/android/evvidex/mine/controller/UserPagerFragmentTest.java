package com.ss.android.evvidex.mine.controller;

import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import android.content.Intent;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.setting.controller.UserPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job: a signed-in user opens their own page (UserPagerActivity with their user id) and the
 * fragment builds its header, title bar and count tabs from fragment_user_pager and
 * tab_user_pager_count_view without a crash, then shows the name the sites request answers.
 * Catches a raw JsonResponseHandler (mended): without its result type the answer's parse threw on
 * the HTTP thread.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagerFragmentTest {

    private LoopbackApi api;

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void aSignedInUserOpensTheirPageAndItShowsItsLayout() throws Exception {
        api.reply(String.format(Urls.TC_USER_GET_SITES, "42"), "{\"result\":\"success\",\"site\":{\"name\":\"Ada\"},\"statistics\":{}}");
        Intent intent = UserPagerActivity.newIntent(RuntimeEnvironment.getApplication(), "42", "page_mine", "");
        UserPagerActivity page = Robolectric.buildActivity(UserPagerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        UserPagerFragment user = (UserPagerFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_user_pager_container);
        assertNotNull(user.getView());
        assertNotNull(user.getView().findViewById(R.id.header_view_pager));
        assertNotNull(user.getView().findViewById(R.id.pagertabs));
        TextView name = user.getView().findViewById(R.id.user_name);
        LoopbackApi.await(() -> "Ada".contentEquals(name.getText()));
    }
}
