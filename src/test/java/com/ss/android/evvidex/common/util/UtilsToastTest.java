/*
 * Shows one toast through Utils.showToast, waits until the Robolectric shadow reports its text,
 * then scans the stack of every live thread for a frame whose class name starts with Utils' own
 * name followed by "$", that is, a class nested in Utils.
 */
package com.ss.android.evvidex.common.util;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.ss.android.evvidex.LoopbackApi;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Utils.showToast shows its text and leaves no thread of its own running. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsToastTest {

    @Test
    public void aToastLeavesNoThreadRunning() throws Exception {
        Utils.showToast("saved", RuntimeEnvironment.getApplication());
        // The scan runs only once the text is seen, so the toast path has already run and the
        // check cannot pass just because no work has started yet.
        LoopbackApi.await(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(Utils.class.getName() + "$"))));
    }
}
