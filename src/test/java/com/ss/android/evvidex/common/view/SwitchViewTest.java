/*
 * Drives the notification-settings page against a LoopbackApi that answers the settings URL with
 * fixed flags, then taps two switches and reads back the requests the page sent to that URL. The
 * first request there is the page's own load of the flags, so the first tap's request is at index
 * 1 and the second tap's is at index 2. Each test gets a fresh server from setUp, which tearDown
 * stops.
 */
package com.ss.android.evvidex.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.dynamic.controller.NotifySettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: a switch of the notification settings (opened from the settings page) moves when tapped and
 * sends its new state (sign=1 turning on, sign=0 turning off).
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchViewTest {

    private LoopbackApi api;

    /**
     * Runs once for the class, before setUp starts any server.
     */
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

    @Test
    public void aNotifySwitchMovesAndSendsItsNewState() throws Exception {
        // The reply has favorite false and comment true, so the favorite switch must turn off once
        // the flags arrive, while comment stays on.
        api.reply(Urls.TC_USER_NOTIFY_SETTING, "{\"result\":\"success\",\"notify_flags\":"
                + "{\"evvidex\":true,\"following\":true,\"favorite\":false,\"comment\":true}}");
        NotifySettingActivity page = Robolectric.buildActivity(NotifySettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotifySettingActivity.class)).setup().get();
        SwitchView favorite = page.findViewById(R.id.notify_btn_favorite_switch);
        // All switches start on until the host's flags arrive.
        LoopbackApi.await(() -> !favorite.isOpened());

        // The switch is checked right after the click with no wait, so it moves before the host
        // answers; the request it sends carries type favorite and sign 1.
        favorite.performClick();
        assertTrue(favorite.isOpened());
        LoopbackApi.await(() -> api.sentTo(Urls.TC_USER_NOTIFY_SETTING).size() == 2);
        LoopbackApi.Request on = api.sentTo(Urls.TC_USER_NOTIFY_SETTING).get(1);
        assertEquals("favorite", on.form.get("type"));
        assertEquals("1", on.form.get("sign"));

        SwitchView comment = page.findViewById(R.id.notify_btn_comment_switch);
        // Comment starts on from the flags, so this tap turns it off, and its request, the third
        // one to the URL, carries sign 0.
        comment.performClick();
        assertFalse(comment.isOpened());
        LoopbackApi.await(() -> api.sentTo(Urls.TC_USER_NOTIFY_SETTING).size() == 3);
        assertEquals("0", api.sentTo(Urls.TC_USER_NOTIFY_SETTING).get(2).form.get("sign"));
    }
}
