/*
 * Checks phone login and the password change against a LoopbackApi server. Before each test a
 * fresh server starts on the shared loopback port, and the login page is built with referer
 * page_me. The server is stopped after each test so the next one can bind the same port. The tests
 * type into the fields, tick the agreement if it is shown, and click. They then poll with
 * LoopbackApi.await, which idles the main looper, until the page finishes or the account changes,
 * and then read the form the server recorded. The password test goes through the bind page and
 * then opens SetPasswordActivity from the intent that the bind page started.
 */
package com.ss.android.evvidex.account.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.account.view.LoginUIView;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.setting.controller.SetPasswordActivity;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: login by phone number and SMS code on the login page (LoginStartActivity, its
 * LoginStartFragment and LoginPhoneView in dynamic-password mode); changing the password from the
 * settings (BindPhoneNumberActivity in modify-password mode, then SetPasswordActivity), whose pages
 * show a labelled back control, and a titled field and button (mended: all three were bare).
 *
 * Rule comments covered:
 * - PhoneVerifyHelper.checkPhoneNumber: "Valid means exactly 11 characters, all digits;
 *   "1380013800" (10 long) and "1380013800a" fail."; checkCode: "the code must be exactly 6 digits."
 * - LoginPhoneView.loginWithCode: "The entity is flagged as logged in before it reaches
 *   loginCallback."
 * - LoginStartFragment.handleLoginResult: stored accounts are replaced by the new one; a login not
 *   started from the splash finishes the host with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    private LoopbackApi api;
    private LoginStartActivity page;

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        // The host properties are set before any app class reads them; later calls find them set
        // and leave them unchanged.
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginStartActivity.class)
                .putExtra("referer", "page_me");
        // setup runs the page through resume, so its fields and button exist before enter looks
        // them up.
        page = Robolectric.buildActivity(LoginStartActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Fills both fields and returns the login button, so a test can read its enabled state or
     * click it.
     */
    private View enter(String phone, String code) {
        ((EditText) page.findViewById(R.id.et_user_name)).setText(phone);
        ((EditText) page.findViewById(R.id.login_bind_et_identify)).setText(code);
        return page.findViewById(R.id.login_button);
    }

    @Test
    public void loginByPhoneStoresTheAccountAndClosesTheLoginPage() throws Exception {
        api.reply(Urls.TC_LOGIN_DYNAMIC_PASSWORD,
                "{\"result\":\"success\",\"identity\":\"42\",\"token\":\"tok\",\"name\":\"Ann\",\"icon\":\"\"}");
        View login = enter("13800138000", "123456");
        CheckedTextView agreement = page.findViewById(R.id.ctv_checked_agreement);
        // Clicking toggles the box, so it is clicked only when it is shown and not yet ticked.
        if (agreement.getVisibility() == View.VISIBLE && !agreement.isChecked()) {
            agreement.performClick();
        }
        login.performClick();
        // Logging in finishes on the main thread, so await idles the looper between checks.
        LoopbackApi.await(() -> AccountManager.instance().isLogin());

        List<LoopbackApi.Request> sent = api.sentTo(Urls.TC_LOGIN_DYNAMIC_PASSWORD);
        // Exactly one request is allowed, so a double submit fails the test.
        assertEquals(1, sent.size());
        Map<String, String> form = sent.get(0).form;
        assertEquals("13800138000", form.get("mobile_number"));
        assertEquals("123456", form.get("captcha"));
        assertEquals("42", AccountManager.instance().getUserId());
        // A login not started from the splash finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginStaysOffUntilNumberAndCodeHaveTheRightShape() {
        // The number has 10 digits.
        assertFalse(enter("1380013800", "123456").isEnabled());
        // The number has 11 characters but one of them is a letter.
        assertFalse(enter("1380013800a", "123456").isEnabled());
        // The code has five digits.
        assertFalse(enter("13800138000", "12345").isEnabled());
        // The code has six characters but one of them is a letter.
        assertFalse(enter("13800138000", "12345a").isEnabled());
        // With 11 digits and a 6-digit code, the button turns on.
        assertTrue(enter("13800138000", "123456").isEnabled());
    }

    @Test
    public void changingThePasswordSendsTheNewOneOnceTheCodeIsChecked() throws Exception {
        // Stores a user identity and token in AccountManager before the bind page opens.
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
        // As the settings' 修改密码 opens it, with the bound number.
        Intent intent = BindPhoneNumberActivity.createIntent(page, LoginUIView.getTYPE_MODIFY_PASSWORD())
                .putExtra("phone", "13800138000");
        BindPhoneNumberActivity bind = Robolectric.buildActivity(BindPhoneNumberActivity.class, intent).setup().get();
        TextView back = bind.findViewById(R.id.left_btn);
        assertEquals("返回", back.getText().toString());
        // A width above zero shows that the back control was laid out with a real size.
        assertTrue(back.getWidth() > 0);

        ((EditText) bind.findViewById(R.id.login_bind_et_identify)).setText("123456");
        CheckedTextView agreement = bind.findViewById(R.id.ctv_checked_agreement);
        if (agreement.getVisibility() == View.VISIBLE && !agreement.isChecked()) {
            agreement.performClick();
        }
        bind.findViewById(R.id.login_button).performClick();
        LoopbackApi.await(bind::isFinishing);
        // No reply is set for this path, so the server gives its default {"result":"success"}, and
        // the code check passes.
        assertEquals("123456", api.sentTo(Urls.TC_VERIFY_CAPTCHA).get(0).form.get("captcha"));

        // The intent the bind page started is what opens the password page, so it carries whatever
        // the bind page passed on.
        Activity set = Robolectric.buildActivity(SetPasswordActivity.class, shadowOf(bind).getNextStartedActivity()).setup().get();
        EditText password = set.findViewById(R.id.edt_password);
        Button submit = set.findViewById(R.id.btn_confirm);
        assertEquals("提交", submit.getText().toString());
        // Only a non-empty hint counts as a title for the password field.
        assertTrue(password.getHint().length() > 0 && set.findViewById(R.id.left_btn).getWidth() > 0);
        password.setText("secret1");
        submit.performClick();
        // The reset path also gets the default success reply; the test waits until the request is
        // recorded.
        LoopbackApi.await(() -> api.sentTo(Urls.TC_RESET_PASSWORD).size() == 1);
        Map<String, String> form = api.sentTo(Urls.TC_RESET_PASSWORD).get(0).form;
        // The number comes from the phone extra given to the bind page.
        assertEquals("13800138000", form.get("mobile_number"));
        assertEquals("secret1", form.get("newpassword"));
    }
}
