/*
 * Wraps android.util.Log so that the five level methods all go through printLog. printLog adds the
 * "EP_" prefix to the tag and trims it, formats the message only when arguments are given, and
 * prints only while the static isLoggable flag is true. writeLogToFile separately appends
 * timestamped lines to a file in the debug directory.
 */
package cn.lorriren.utils;

import android.util.Log;

import androidx.annotation.RestrictTo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class LogUtils {

    /**
     * Computed when the class loads, through PathUtils.getDebugPath, which also calls
     * FileUtils.makeSurePath on the debug directory.
     */
    public static final String LOG_FILE_PATH = PathUtils.getDebugPath() + "/logcat.txt";
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static boolean isLoggable = true;

    public static boolean isLoggable() {
        return isLoggable;
    }

    public static void setIsLoggable(boolean isLoggable) {
        LogUtils.isLoggable = isLoggable;
    }

    public static void v(String tag, String msg, Object... args) {
        printLog(Log.VERBOSE, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        printLog(Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        printLog(Log.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        printLog(Log.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        printLog(Log.ERROR, tag, msg, args);
    }

    private static void printLog(int logLevel, String tag, String msg, Object... args) {
        StringBuilder tagBuilder = new StringBuilder();
        if (tag != null) {
            if (!tag.startsWith("EP_")) {
                tagBuilder.append("EP_");
            }

            // The prefix is added before the cut, so only the caller's part is limited to 23
            // characters. A 30-character tag without the prefix becomes "EP_" plus its first 23
            // characters, 26 in all.
            tagBuilder.append(tag.length() > 23 ? tag.substring(0, 23) : tag);
        } else {
            tagBuilder.append("EP_");
        }
        // The flag is checked after the tag is built but before buildMessage, so no formatting
        // work is done while logging is off.
        if (isLoggable) {
            Log.println(logLevel, tagBuilder.toString(), buildMessage(msg, args));
        }
    }

    private static String buildMessage(String msgFormatString, Object... args) {
        String message;
        try {
            // With no arguments the message is passed unformatted, so a literal % in it is printed
            // as is.
            if (args == null || args.length == 0) {
                message = msgFormatString;
            } else {
                message = String.format(Locale.getDefault(), msgFormatString, args);
            }
        } catch (Exception err) {
            err.printStackTrace();
            message = "Build log msg error: " + err.getMessage();
        }
        return message;
    }

    private static String addTimeInfo(String msg) {
        return formatter.format(new Date()) + " " + msg;
    }

    private static void writeLogToFile(String logLevel, String tag, String msg) {
        File file = new File(LOG_FILE_PATH);
        // Each entry is one line, "LEVEL/tag: yyyy-MM-dd HH:mm:ss message", encoded as UTF-8 and
        // appended to the end of the file.
        String logContent = String.format(Locale.US, "%s/%s: %s\n", logLevel, tag, addTimeInfo(msg));

        FileOutputStream outputStream = null;
        try {
            byte[] logContentBytes = logContent.getBytes(Charset.forName("utf-8"));
            outputStream = new FileOutputStream(file, true);
            outputStream.write(logContentBytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.close(outputStream);
        }
    }

    public static boolean logWhenDebug(String tag, String msg) {
        // Logs at error level and always returns false.
        e(tag, msg);
        return false;
    }
}
