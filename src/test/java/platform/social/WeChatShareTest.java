/*
 * Tests WeChat photo sharing under Robolectric with the real WeChat SDK on the classpath. Two
 * public static helpers act as WeChat. installWeChat registers a com.tencent.mm package that
 * carries the signature read from the SDK's own WX_APP_SIGNATURE field. weChatAnswer builds the
 * reply intent that launches WXEntryActivity. The first test installs WeChat, shares, decodes the
 * outgoing request back into a SendMessageToWX.Req, then replays an ERR_OK answer and checks the
 * toast. The second test shares with no WeChat installed and expects no launch and a different
 * toast.
 */
package platform.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.ss.android.evvidex.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import platform.nanoinject.NanoInject;
import platform.social.share.SharePhotoAction;
import platform.social.share.SharePlatform;

/**
 * A photo share to WeChat through SharePhotoAction, WxHelper and the real WeChat SDK: the request
 * the SDK hands to the WeChat app (which is not on this machine), then WeChat's answer back through
 * the app's WXEntryActivity to the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeChatShareTest {
    private Application app;
    private Activity activity;
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        NanoInject.init(new NanoInject.Builder().bindInstance(Application.class, app));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three bytes are written so the path names a real file. The request check compares only
        // the path, not the content.
        photo = new File(app.getCacheDir(), "share.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    /** Makes the device report WeChat installed, signed as the SDK expects WeChat to be. */
    public static void installWeChat(Application app) throws Exception {
        // The expected signature is read from the SDK's private static field when the test runs,
        // so the fake package matches whatever this SDK build checks.
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        // A package without signatures would not match what the SDK expects WeChat to carry.
        info.signatures = new Signature[]{new Signature((String) field.get(null))};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The intent WeChat sends back with its answer to a command, signed with the SDK's own checksum. */
    public static Intent weChatAnswer(Application app, BaseResp resp, int command) throws Exception {
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields, errCode among them, into the extras
        // WXEntryActivity receives.
        resp.toBundle(bundle);
        // content, version and the package name appear both in the extras and in the arguments to
        // the checksum lookup below, so each pair has to stay identical.
        String content = "share";
        int version = 0x26060001;
        // This SDK method is looked up by reflection. The bytes it returns for the same content,
        // version and package go into the _mmessage_checksum extra.
        Method checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class);
        return new Intent(app, WXEntryActivity.class)
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", (byte[]) checksum.invoke(null, content, version, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", command);
    }

    @Test
    public void photoShareGoesToWeChatAndItsAnswerReachesTheUser() throws Exception {
        installWeChat(app);

        // share() returns a boolean: true in this test with WeChat installed, false in the test
        // below without it.
        boolean started = new SharePhotoAction.Builder(activity)
                .platform(SharePlatform.WechatFriend)
                .withLocalPath(photo.getPath())
                .build().share();

        assertTrue(started);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The extras are decoded with the SDK's own fromBundle, so the assertions check the
        // request as the SDK reads it back.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(request.getExtras());
        // SharePlatform.WechatFriend is expected to map to the chat scene, WXSceneSession.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(photo.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // create() runs WXEntryActivity's onCreate with the answer intent as its launch intent.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(app, resp, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)).create();
        // Runs the tasks waiting on the main looper so that any toast posted rather than shown
        // directly is recorded before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWeChatTheShareIsNotStarted() {
        // installWeChat is not called here, so no com.tencent.mm package is present for this test.
        boolean started = new SharePhotoAction.Builder(activity)
                .platform(SharePlatform.WechatFriend)
                .withLocalPath(photo.getPath())
                .build().share();
        // Idled as in the share test, so a posted toast is recorded before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(started);
        // Null means no activity was started at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("请安装客户端", ShadowToast.getTextOfLatestToast());
    }
}
