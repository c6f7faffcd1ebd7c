package com.ss.android.evvidex.common.dialog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.fragment.PageNameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Asking for a rating: DialogFactory.showScoreDialog opens ScoreDialogFragment, which back or a tap
 * outside can't close; "later" records score_done 1 and closes it.
 *
 * Rule comments covered:
 * - ScoreDialogFragment.newInstance: "The key is read by its exact spelling, so keep it unchanged."
 *   (false under EXTRA_DIALOG_CANELABLE_KEY); BaseDialogFragment.onCreate: "parseArgs runs before
 *   setCancelable so the argument value is the one applied." (the fault mended: the flag
 *   was read under another key, so these dialogs could be cancelled)
 * - ScoreDialogFragment.close: "Close and "later" share this path and record 1".
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreDialogFragmentTest {

    @Test
    public void theRatingDialogCannotBeCancelledAndLaterRecordsOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new DialogFactory(activity.getSupportFragmentManager(), null).showScoreDialog("favorites");
        shadowOf(Looper.getMainLooper()).idle();

        String tag = PageNameUtils.getName(ScoreDialogFragment.class);
        ScoreDialogFragment dialog =
                (ScoreDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertFalse(dialog.isCancelable());

        dialog.getView().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppSettingManager.instance().getScoreDone());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }
}
