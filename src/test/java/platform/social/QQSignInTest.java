/*
 * Drives one QQ login from start to finish under Robolectric. setUp registers the Application with
 * NanoInject and adds a QQ package to the package manager. The test then starts AuthAction on a
 * bare activity, checks that the launched intent targets QQ, and feeds a made-up QQ JSON reply
 * back through the static SocialHelper.onActivityResult. The anonymous listener copies what it
 * receives into the tokens and error fields. The assertions read those fields right after that
 * call, with no looper idling, so the result has to arrive within the call.
 */
package platform.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.tencent.tauth.Tencent;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import platform.nanoinject.NanoInject;
import platform.social.auth.AuthAction;
import platform.social.auth.AuthPlatform;
import platform.social.auth.DefaultAuthListener;

/**
 * A QQ sign-in as the login page starts it (AuthAction), answered by the QQ app through the page's
 * onActivityResult (SocialHelper), reaching the page's listener with the tokens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QQSignInTest {
    private Application app;
    /**
     * Stays null until onComplete runs. A test that never reaches the listener fails on tokens.get
     * with a NullPointerException, not on an assertion.
     */
    private Map<String, String> tokens;
    private Throwable error;

    private final DefaultAuthListener listener = new DefaultAuthListener() {
        @Override
        public void onComplete(@NotNull AuthPlatform platform, @NotNull Map<String, String> data) {
            tokens = data;
        }

        @Override
        public void onError(@NotNull AuthPlatform platform, @NotNull Throwable throwable) {
            error = throwable;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The Application is registered before any action is built, so code that resolves it
        // through NanoInject gets this test's instance.
        NanoInject.init(new NanoInject.Builder().bindInstance(Application.class, app));
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = Tencent.QQ_PACKAGE;
        // Adds QQ to Robolectric's package manager so the device reports it as installed and the
        // request intent can be aimed at Tencent.QQ_PACKAGE.
        shadowOf(app.getPackageManager()).installPackage(qq);
    }

    @Test
    public void qqAnswerReachesTheListenerAsTokens() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        new AuthAction.Builder(page).platform(AuthPlatform.QQ).listener(listener).build().doAuth();

        // Takes the intent the page started with startActivityForResult. If doAuth started
        // nothing, this returns null and the .intent access throws.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Tencent.QQ_PACKAGE, request.getPackage());
        // Mimics QQ's reply: a JSON object under Tencent.KEY_RESPONSE. expires_in is a JSON number
        // here, yet the listener is expected to get it as the string "7776000".
        Intent answer = new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"access_token\":\"T0K3N\",\"expires_in\":7776000,\"openid\":\"42\"}");
        // REQUEST_LOGIN with RESULT_OK is the pair that sends this answer to the QQ sign-in that
        // doAuth started.
        SocialHelper.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, answer);

        assertNull(error);
        assertEquals("T0K3N", tokens.get("access_token"));
        assertEquals("7776000", tokens.get("expires_in"));
    }
}
