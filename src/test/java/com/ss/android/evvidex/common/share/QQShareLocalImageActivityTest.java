package com.ss.android.evvidex.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a saved picture to QQ: QQShareLocalImageActivity, started by its make(), hands the file
 * to the QQ app and closes a second after QQ answers.
 *
 * Rule comments covered (QQShareLocalImageActivity): make "Puts the file path under "path" and
 * the share type under "type", the same keys parseArguments reads back."; "The close is delayed
 * by one second after any result".
 */
@RunWith(RobolectricTestRunner.class)
public class QQShareLocalImageActivityTest {

    @Test
    public void thePictureGoesToQqAndThePageClosesASecondAfterQqAnswers() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);

        Intent start = QQShareLocalImageActivity.Companion.make("feed", "/sdcard/DCIM/dusk.jpg", "qq");
        Activity page = Robolectric.buildActivity(QQShareLocalImageActivity.class, start).setup().get();

        ShadowActivity.IntentForResult sent = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
        assertEquals("/sdcard/DCIM/dusk.jpg", sent.intent.getStringExtra("imageLocalUrl"));
        assertEquals(10103, sent.requestCode);
        assertFalse(page.isFinishing());

        shadowOf(page).receiveResult(sent.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(page.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
