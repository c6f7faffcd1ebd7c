/*
 * InputFilter that keeps a text field to a non-negative decimal number. It allows digits and at
 * most one dot, two digits after the dot, an optional ban on a leading zero, and a value no
 * greater than maxValue. Returning "" rejects the typed text; returning sourceText accepts it
 * unchanged.
 */
package com.bytedance.bdtracker;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {
    /**
     * Both settings belong to each instance, so every filter keeps its own limit and
     * leading-zero rule.
     */
    private int maxValue = Integer.MAX_VALUE;

    private boolean allowLeadingZero = true;


    Pattern numberPattern;

    public DecimalInputFilter(int maxValue,boolean allowLeadingZero) {
        this.maxValue = maxValue;
        this.allowLeadingZero = allowLeadingZero;
        // The pattern must match the whole inserted text, so pasting "1a" is rejected as a whole.
        numberPattern = Pattern.compile("([0-9]|\\.)*");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String nValue = dest.toString();
        int dLen = dest.toString().length();
        // An empty source is a deletion; returning "" keeps it a deletion.
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }

        Matcher matcher = numberPattern.matcher(source);

        if (nValue.contains(".")) {

            if (!matcher.matches()) {
                return "";
            }
            // A second dot is refused once the field already holds one.
            if (".".equals(source.toString())) {
                return "";
            }
            if(!allowLeadingZero && dstart == 0 && TextUtils.equals("0",sourceText)){
                return "";
            }
            int index = nValue.indexOf(".");
            // Only edits after the dot count against the two-decimal limit. For example, with
            // "12.34" the dot is at index 2 and 5 − 2 − 1 = 2, so a third decimal is refused;
            // digits can still go before the dot.
            if (dstart > index) {
                // 小数点后面两位
                if (dLen - index - 1 >= 2) {
                    return "";
                }
            }
        } else {
            if (!matcher.matches()) {
                return "";
            }
            // On an empty field a lone "." is refused, and so is "0" when leading zeros are off.
            if (TextUtils.isEmpty(nValue)) {
                if(TextUtils.equals(".",sourceText)){
                    return "";
                }
                if(!allowLeadingZero && TextUtils.equals("0",sourceText)){
                    return "";
                }
            } else {
                // When the field is exactly "0", only a dot may be added, so "0." is allowed but
                // "05" is not.
                if (!".".equals(source.toString()) && "0".equals(nValue)) {
                    return "";
                }
            }

        }

        // 计算新的值是否超过指定值
        if (dend > dLen - 1) {
            double newValue = parseValue(nValue.substring(0, dstart) + sourceText);
            if (newValue > maxValue) {
                return "";
            }
        } else {
            StringBuffer lastText = new StringBuffer(nValue);
            lastText.insert(dstart, sourceText);
            double newValue = parseValue(lastText.toString());
            if (newValue > maxValue) {
                return "";
            }
        }

        return sourceText;
    }

    /**
     * Text that does not parse, such as "." alone, becomes infinity, so it exceeds any maxValue
     * and is rejected.
     */
    private static double parseValue(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.POSITIVE_INFINITY;
        }
    }
}
