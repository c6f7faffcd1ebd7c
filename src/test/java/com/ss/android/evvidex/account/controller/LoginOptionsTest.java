package com.ss.android.evvidex.account.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import platform.social.WeChatShareTest;

/**
 * Jobs of the login page (LoginStartActivity) beside the phone login: a WeChat or Weibo sign-in,
 * answered by the partner app, logs in at the host with its tokens, one that fails tells the user
 * why, and on the hongbao channel the red packet shows when the host prompts it.
 *
 * Catches (mended): LoginStartFragment's auth listener left errors to DefaultAuthListener, which
 * does nothing, so a failed sign-in gave no answer; the red packet was an unsized ImageView with no
 * image; WeChat's token exchange went to a fixed host, and failed a token answer without a
 * unionid; Weibo's sign-in always refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOptionsTest {

    private static final String LOGGED_IN = "{\"result\":\"success\",\"identity\":\"42\",\"token\":\"tok\",\"name\":\"Ann\",\"isNew\":0}";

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

    /** The sign-in reached the host as a login of type with the partner's token, and the user is in. */
    private void assertLoggedIn(String type, String token) throws Exception {
        LoopbackApi.await(() -> "42".equals(AccountManager.instance().getUserId()));
        Map<String, String> login = api.sentTo(Urls.TC_USER_POST_LOGIN_FORM_OTHER).get(0).form;
        assertEquals(type, login.get("type"));
        assertEquals(token, new JSONObject(login.get("tokenData")).getString("access_token"));
    }

    /** WeChat, installed, answers the login page's sign-in, and its host trades the code for tokens. */
    private void weChatSignsIn(String tokens) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeChatShareTest.installWeChat(app);
        api.reply("/sns/oauth2/access_token", tokens);
        api.reply(Urls.TC_USER_POST_LOGIN_FORM_OTHER, LOGGED_IN);
        open().findViewById(R.id.login_weixin).performClick();

        SendAuth.Req request = new SendAuth.Req();
        request.fromBundle(shadowOf(app).getNextStartedActivity().getExtras());
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = "c0de";
        answer.state = request.state;
        Robolectric.buildActivity(WXEntryActivity.class,
                WeChatShareTest.weChatAnswer(app, answer, ConstantsAPI.COMMAND_SENDAUTH)).create();
    }

    @Test
    public void aWeChatSignInLogsIn() throws Exception {
        weChatSignsIn("{\"access_token\":\"wx-token\",\"expires_in\":7200,"
                + "\"refresh_token\":\"r1\",\"openid\":\"o1\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"u1\"}");
        assertLoggedIn("weixin", "wx-token");
        assertEquals("c0de", api.sentTo("/sns/oauth2/access_token").get(0).query.get("code"));
    }

    /** An app not bound to WeChat's open platform gets no unionid with its tokens. */
    @Test
    public void aWeChatSignInWithoutAUnionIdLogsIn() throws Exception {
        weChatSignsIn("{\"access_token\":\"wx-token\",\"expires_in\":7200,"
                + "\"refresh_token\":\"r1\",\"openid\":\"o1\",\"scope\":\"snsapi_userinfo\"}");
        assertLoggedIn("weixin", "wx-token");
        String tokens = api.sentTo(Urls.TC_USER_POST_LOGIN_FORM_OTHER).get(0).form.get("tokenData");
        assertFalse(new JSONObject(tokens).has("unionid"));
    }

    /** The Weibo app, installed, answers the login page's sign-in with answer. */
    private static LoginStartActivity weiboAnswers(Intent answer) {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        LoginStartActivity page = open();
        page.findViewById(R.id.login_weibo).performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", request.intent.getComponent().getPackageName());
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, answer);
        return page;
    }

    @Test
    public void aWeiboSignInLogsIn() throws Exception {
        api.reply(Urls.TC_USER_POST_LOGIN_FORM_OTHER, LOGGED_IN);
        weiboAnswers(new Intent().putExtra("access_token", "wb-token").putExtra("expires_in", "7200").putExtra("uid", "9"));
        assertLoggedIn("weibo", "wb-token");
    }

    @Test
    public void aWeiboAnswerWithoutTokenTellsTheUser() {
        LoginStartActivity page = weiboAnswers(new Intent());
        ShadowLooper.idleMainLooper();

        assertEquals("微博登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.login_state_layout).getVisibility());
        assertTrue(api.sentTo(Urls.TC_USER_POST_LOGIN_FORM_OTHER).isEmpty());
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
