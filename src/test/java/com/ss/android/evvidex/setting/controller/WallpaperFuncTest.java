/*
 * Opens WallpaperFuncActivity through the intent its createIntent builds for user "42", while the
 * loopback host answers that user's site lookup, and checks that both switches start from the
 * wallpaper settings in the reply. It then flips each switch: the change that is sent stays, and
 * the one the host answers with status 500 is undone once that reply arrives. URLs are pointed at
 * the loopback host once per class, and each test starts its own server and stops it afterwards.
 */
package com.ss.android.evvidex.setting.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.http.Urls;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the wallpaper settings (WallpaperFuncActivity, as the settings page opens it for the user)
 * start from the user's choice and send a change to the host; a change the host refuses goes back.
 *
 * Catches (mended): the page never read its user_id extra, so both switches always started off.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperFuncTest {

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

    @Test
    public void theSwitchesStartFromTheUsersChoiceAndARefusedChangeGoesBack() throws Exception {
        // Following starts on and reward starts off, so a page that ignored the reply would show a
        // mismatch on the following switch.
        api.reply(String.format(Urls.TC_USER_GET_SITES, "42"), "{\"result\":\"success\",\"site\":{\"name\":\"Ada\","
                + "\"wallpaper\":{\"wallpaper_following\":true,\"wallpaper_reward\":false}}}");
        // Only serves as the context for createIntent; it is never set up.
        Activity settings = Robolectric.buildActivity(Activity.class).get();
        WallpaperFuncActivity page = Robolectric.buildActivity(WallpaperFuncActivity.class,
                WallpaperFuncActivity.createIntent(settings, "42")).setup().get();
        CheckBox following = page.findViewById(R.id.cb_wallpaper_following);
        CheckBox reward = page.findViewById(R.id.cb_wallpaper_reward);
        // The site reply arrives asynchronously, so the following switch turning on is the sign
        // that it has been applied.
        LoopbackApi.await(following::isChecked);
        assertFalse(reward.isChecked());

        reward.performClick();
        LoopbackApi.await(() -> api.sentTo(Urls.PREFERENCES_WALLPAPER_REWARD).size() == 1);
        assertEquals("PUT", api.sentTo(Urls.PREFERENCES_WALLPAPER_REWARD).get(0).method);
        assertTrue(reward.isChecked());

        // Registered before the click so the request that turns following off gets a 500.
        api.reply(Urls.PREFERENCES_WALLPAPER_FOLLOWING, 500, "{}");
        following.performClick();
        // The switch flips on the tap itself, before the host has answered.
        assertFalse(following.isChecked());
        // Both conditions are needed: the request has been sent and the refusal has turned the
        // switch back on.
        LoopbackApi.await(() -> api.sentTo(Urls.PREFERENCES_WALLPAPER_FOLLOWING).size() == 1 && following.isChecked());
        assertEquals("DELETE", api.sentTo(Urls.PREFERENCES_WALLPAPER_FOLLOWING).get(0).method);
    }
}
