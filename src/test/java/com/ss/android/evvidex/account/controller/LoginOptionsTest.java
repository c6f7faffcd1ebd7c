package com.ss.android.evvidex.account.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.http.Urls;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the login page (LoginStartActivity) beside the phone login: a partner sign-in that fails
 * tells the user why, and on the hongbao channel the red packet shows when the host prompts it.
 *
 * Catches (mended): LoginStartFragment's auth listener left errors to DefaultAuthListener, which
 * does nothing, so a failed Weibo sign-in (no Weibo SDK here) gave no answer; the red packet was an
 * unsized ImageView with no image.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOptionsTest {

    private LoopbackApi api;
    private String channel;

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        channel = EvviDexAppContext.INSTANCE.channelValue();
    }

    @After
    public void tearDown() throws Exception {
        setChannel(channel);
        api.stop();
    }

    /** The channel the build was made for, as the application read it at its start. */
    private static void setChannel(String channel) throws Exception {
        Field field = EvviDexAppContext.class.getDeclaredField("mChannel");
        field.setAccessible(true);
        field.set(null, channel);
    }

    private static LoginStartActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginStartActivity.class)
                .putExtra("referer", "page_me");
        return Robolectric.buildActivity(LoginStartActivity.class, intent).setup().get();
    }

    @Test
    public void aFailedWeiboSignInTellsTheUser() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        LoginStartActivity page = open();

        page.findViewById(R.id.login_weibo).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("微博登录不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.login_state_layout).getVisibility());
    }

    @Test
    public void theHongbaoChannelShowsTheRedPacketWhenPrompted() throws Exception {
        setChannel("hongbao");
        api.reply(Urls.TC_RED_PACKET_TIP, "{\"result\":\"success\",\"prompt\":true}");
        LoginStartActivity page = open();
        ImageView packet = page.findViewById(R.id.red_packet);
        LoopbackApi.await(() -> packet.getVisibility() == View.VISIBLE && packet.getWidth() > 0);
        assertNotNull(packet.getDrawable());
    }
}
