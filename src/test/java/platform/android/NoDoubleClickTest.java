/*
 * Checks noDoubleClick from ViewKt on a bare View inside a plain Activity. Two performClick calls
 * run back to back, with no clock advance between them, and the wrapped listener must run once.
 */
package platform.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import platform.android.extension.ViewKt;

/**
 * noDoubleClick, which the pages use for their buttons, lets one click of a quick double tap
 * through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NoDoubleClickTest {

    @Test
    public void aQuickSecondClickIsDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View button = new View(activity);
        // A one-element array, so the lambda can count the clicks.
        final int[] clicks = {0};
        ViewKt.noDoubleClick(button, v -> clicks[0]++);

        button.performClick();
        button.performClick();

        assertEquals(1, clicks[0]);
    }
}
