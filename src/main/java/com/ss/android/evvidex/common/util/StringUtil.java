/*
 * Two text helpers: a SHA-1 hex digest of a string, and an EditText watcher that reports the
 * current length against a limit to a listener interface. The watcher does not cut the text;
 * enforcing the limit is left to whoever gets the callback.
 */
package com.ss.android.evvidex.common.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    public interface ITextLengthChangedListener {
        void afterTextChanged(int inputLength, int maxLength);
    }

    /** Lower-case hex SHA-1 of the UTF-8 bytes. */
    public static String sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0..255, so %02x prints two digits:
                // byte -1 becomes ff, not ffffffff, and 20 bytes give 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogcatUtils.logException(e);
            // This empty result is reached only when SHA-1 is unavailable; a null text throws
            // before the digest.
            return "";
        }
    }

    /** Tells the listener the text length and the limit after each change. */
    public static void addMaxLengthTextChangeWatcherToEditText(EditText editText, final int maxLength,
                                                               final ITextLengthChangedListener listener) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.afterTextChanged(s.length(), maxLength);
                }
            }
        });
    }
}
