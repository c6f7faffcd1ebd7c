/*
 * Each loop pass opens a confirm dialog with an empty title, null button labels and cancelable
 * false, then checks the shown text and taps one button. It then checks that the fragment is gone.
 * The main looper is idled after the open and after the tap because both fragment changes commit
 * asynchronously. The listener records every callback in a shared list, so the final check proves
 * two things: the confirm button reached onPositiveClicked, the cancel button reached
 * onCancelClicked, and each was called exactly once.
 */
package com.ss.android.evvidex.common.dialog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.fragment.PageNameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Asking the user to confirm: DialogFactory.showEvvidexConfirmDialog opens
 * EvvidexConfirmDialogFragment with the page's question; a button tells the page's listener and
 * closes the dialog.
 *
 * Rule comments covered (EvvidexConfirmDialogFragment): "Null or empty button labels fall back to
 * built-in labels"; an empty title hides the title; the cancelable flag given is the one applied.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void theQuestionShowsWithDefaultLabelsAndEachButtonTellsThePageAndCloses() {
        DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
        List<String> heard = new ArrayList<>();
        EvvidexConfirmDialogFragment.EvvidexConfirmDialogListener listener =
                new EvvidexConfirmDialogFragment.EvvidexConfirmDialogListener() {
                    public void onPositiveClicked() {
                        heard.add("positive");
                    }

                    public void onCancelClicked() {
                        heard.add("cancel");
                    }
                };
        // The fragment is looked up under the tag PageNameUtils derives from
        // ConfirmDialogFragment, then cast to EvvidexConfirmDialogFragment below.
        String tag = PageNameUtils.getName(ConfirmDialogFragment.class);

        // Confirm comes first and cancel second, which fixes the expected order of the heard list
        // at the end.
        for (int button : new int[]{R.id.confirm_dialog_tv, R.id.cancel_dialog_tv}) {
            host.mDialogFactory.showEvvidexConfirmDialog("", "Delete this post?", null, null, false, listener);
            // Without idling, the show transaction has not committed yet and findFragmentByTag
            // returns null.
            shadowOf(Looper.getMainLooper()).idle();
            EvvidexConfirmDialogFragment dialog =
                    (EvvidexConfirmDialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
            assertFalse(dialog.isCancelable());
            // Starting from the message view and taking its root reaches the whole dialog window,
            // so the title and both buttons can be found from one view.
            View content = dialog.getDialog().findViewById(R.id.message_dialog_tv).getRootView();
            assertEquals("Delete this post?", ((TextView) content.findViewById(R.id.message_dialog_tv)).getText().toString());
            assertEquals(View.GONE, content.findViewById(R.id.title_dialog_tv).getVisibility());
            assertEquals("确定", ((TextView) content.findViewById(R.id.confirm_dialog_tv)).getText().toString());
            assertEquals("取消", ((TextView) content.findViewById(R.id.cancel_dialog_tv)).getText().toString());

            content.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A null lookup proves the tap dismissed the dialog, so the next pass opens a fresh
            // one rather than finding the old one.
            assertNull(host.getSupportFragmentManager().findFragmentByTag(tag));
        }
        assertEquals(Arrays.asList("positive", "cancel"), heard);
    }
}
