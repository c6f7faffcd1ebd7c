package com.ss.android.instrumentation;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OkLogUtil {

    public static void log(String tag, String msg, Throwable throwable) {
        log(tag, Log.INFO, msg, throwable);
    }
    public static void log(String tag, int type, String msg) {
        log(tag, type, msg, null);
    }
    public static void log(String tag, int type, String msg, Throwable e) {
        String content = msg + (e == null ? "" : ("\n" + Log.getStackTraceString(e)));
        int maxLength = 3000;
        int length = content.length();
        int offset = 0;
        // Print line by line, splitting long lines into chunks of maxLength
        while (offset < length) {
            int lastOffset = content.indexOf('\n', offset);
            if (lastOffset == -1) {
                lastOffset = length;
            }
            while (true) {
                int curOffset = Math.min(lastOffset, offset + maxLength);
                String sub = content.substring(offset, curOffset);
                sub = decodeByPattern(sub).replaceAll("[\\u0000-\\u001f\b]", "");
                switch (type) {
                    case Log.VERBOSE:
                        Log.v(tag, sub);
                        break;
                    case Log.DEBUG:
                        Log.d(tag, sub);
                        break;
                    case Log.INFO:
                        Log.i(tag, sub);
                        break;
                    case Log.WARN:
                        Log.w(tag, sub);
                        break;
                    case Log.ERROR:
                        Log.e(tag, sub);
                        break;
                }
                if (curOffset >= lastOffset) {
                    offset = curOffset;
                    break;
                }
                offset = curOffset;
            }
            offset++;
        }
        if (e != null) {
            e.printStackTrace();
        }
    }


    public static String decodeByPattern(String resultString) {
        try {
            Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");

            Matcher matcher = pattern.matcher(resultString);

            while (matcher.find()) {

                int charValue = Integer.parseInt(matcher.group(2), 16);

                resultString = resultString.replace(matcher.group(1), (char) charValue+"");
            }
        } catch (Throwable e) {
            return resultString;
        }
        return resultString;
    }


    public static String decodeUnicode(String str) {
        Pattern p = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
        Matcher m = p.matcher(str);
        int start = 0;
        int end = 0;
        StringBuffer sb = new StringBuffer();
        while (m.find(end)) {
            start = m.start();
            if (start > end) {
                String tmp = str.substring(end, start);
                sb.append(tmp);
            }
            int code = Integer.valueOf(m.group(1), 16);
            sb.append((char) code);
            end = m.end();
        }
        start = str.length();
        if (start > end) {
            String tmp = str.substring(end, start);
            sb.append(tmp);
        }
        return sb.toString();
    }

    public static String decode(String unicodeStr) {
        if (unicodeStr == null) {
            return null;
        } else {
            try {
                StringBuffer retBuf = new StringBuffer();
                int maxLoop = unicodeStr.length();

                for (int i = 0; i < maxLoop; ++i) {
                    if (unicodeStr.charAt(i) == 92) {
                        if (i < maxLoop - 5 && (unicodeStr.charAt(i + 1) == 117 || unicodeStr.charAt(i + 1) == 85)) {
                            try {
                                retBuf.append((char) Integer.parseInt(unicodeStr.substring(i + 2, i + 6), 16));
                                i += 5;
                            } catch (NumberFormatException e) {
                                retBuf.append(unicodeStr.charAt(i));
                            }
                        } else {
                            retBuf.append(unicodeStr.charAt(i));
                        }
                    } else {
                        retBuf.append(unicodeStr.charAt(i));
                    }
                }

                return retBuf.toString();
            } catch (Throwable e) {
                return unicodeStr;
            }
        }
    }
}
