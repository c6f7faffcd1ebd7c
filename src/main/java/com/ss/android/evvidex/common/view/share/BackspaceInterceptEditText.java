/*
 * Routes DEL and ENTER key events to one Action1 along two paths. dispatchKeyEvent serves
 * key-event input, and a wrapped InputConnection serves soft keyboards that delete text instead of
 * sending keys. Both paths pass through intercept, which filters by key code. The event or
 * deletion then still continues to the base class, so the action observes rather than consumes.
 */
package com.ss.android.evvidex.common.view.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import platform.util.action.Action1;

/**
 * An edit text that hands its backspace and enter keys to an action, also when a soft keyboard
 * sends backspace as a text deletion (as most do on an empty field).
 */
public class BackspaceInterceptEditText extends AppCompatEditText {

    private Action1<KeyEvent> mInterceptAction;

    public BackspaceInterceptEditText(Context context) {
        super(context);
    }

    public BackspaceInterceptEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackspaceInterceptEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptAction(Action1<KeyEvent> action) {
        mInterceptAction = action;
    }

    /**
     * Called for both ACTION_DOWN and ACTION_UP, so the action sees each key twice and must check
     * the action itself. Other key codes, and calls made while no action is set, are dropped.
     */
    private void intercept(KeyEvent event) {
        if (mInterceptAction != null && (event.getKeyCode() == KeyEvent.KEYCODE_DEL
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            mInterceptAction.action(event);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        intercept(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        if (target == null) {
            return null;
        }
        return new InputConnectionWrapper(target, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only a one-character backward delete on an empty field becomes a synthetic DOWN
                // and UP pair. With text "ab" the same call passes straight through, because the
                // field's own deletion handles it.
                if (beforeLength == 1 && afterLength == 0 && length() == 0) {
                    intercept(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    intercept(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
