/*
 * Captures the latest logcat output for a crash report by running the logcat command with a line
 * count and level filter. Two reader threads drain the process's stdout and stderr into one shared
 * list, each stopping at its own byte budget, while a timer thread kills the process after TIMEOUT
 * milliseconds. The caller waits for the process and then joins the readers, each with a timeout,
 * and returns whatever was collected, which can be empty.
 */
package com.bytedance.crash.runtime;

import android.os.Build;

import com.bytedance.crash.util.IoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class LogcatDump {

    /**
     * Milliseconds for the timer's kill, the process wait on API 26 and later, and each reader
     * join, so a stuck logcat can't hold the caller for long.
     */
    private static final int TIMEOUT = 3000;
    /**
     * UTF-8 byte budget for each reader thread, not for the whole result, so stdout and stderr
     * together can add up to twice this.
     */
    private static final int MAX_BYTES = 32768;


    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARING = 3;
    public static final int LEVEL_ERROR = 4;

    /**
     * 如果抓日志失败，则返回已抓到的日志（可能为空）
     *
     * @param lines 抓取日志行数
     * @param level 抓取日志等级
     * @return 日志
     */
    public static List<String> getRecentLogcat(int lines, int level) {
        // Both reader threads append to this list, so it must tolerate concurrent writes, and
        // stdout and stderr lines can interleave. The readers are joined before it is returned.
        List<String> result = new CopyOnWriteArrayList<>();
        Process logcatProcess = null;
        try {
            // For example, lines=100 and level=3 run "logcat -t 100 *:W".
            String[] args = {"logcat", "-t", String.valueOf(lines), getLevelTag(level)};
            logcatProcess = Runtime.getRuntime().exec(args);
            LogDumperThread infoThread = new LogDumperThread(logcatProcess.getInputStream(), result);
            infoThread.start();
            LogDumperThread errorThread = new LogDumperThread(logcatProcess.getErrorStream(), result);
            errorThread.start();

            // 定时器线程，确保进程一定会运行完成
            TimerThread timerThread = new TimerThread(logcatProcess, TIMEOUT);
            timerThread.start();

            // Process.waitFor with a timeout exists only from API 26; older devices wait without a
            // limit and rely on the timer thread to destroy the process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                logcatProcess.waitFor(TIMEOUT, TimeUnit.MILLISECONDS);
            } else {
                logcatProcess.waitFor();
            }
            // Joins make sure both readers have finished, or at least had up to TIMEOUT, before
            // the list is returned.
            infoThread.join(TIMEOUT);
            errorThread.join(TIMEOUT);

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Destroy the process even on success or error, so no logcat child outlives the call.
            if (logcatProcess != null) {
                logcatProcess.destroy();
            }
        }
        return result;
    }

    private static String getLevelTag(int level) {
        String[] tags = {"*:V", "*:D", "*:I", "*:W", "*:E", "*:F"};
        // Levels 0 to 5 map to the tags by index, so level 4 gives "*:E"; anything outside, such
        // as -1 or 7, falls back to "*:V".
        if (level < 0 || level >= tags.length) {
            return "*:V";
        }
        return tags[level];
    }

    /** 确保进程一定会退出 */
    static class TimerThread extends Thread {
        private long timeout;
        private Process process;

        public TimerThread(Process process, long timeout) {
            this.process = process;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            try {
                sleep(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    static class LogDumperThread extends Thread {

        private InputStream inputStream;
        private List<String> buffer;

        LogDumperThread(InputStream inputStream, List<String> buffer) {
            this.inputStream = inputStream;
            this.buffer = buffer;
        }

        @Override
        public void run() {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // Budget left for this reader; each kept line's UTF-8 size is taken from it.
            int length = MAX_BYTES;
            String line = null;
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines starting with this dash prefix are skipped and don't use up the
                    // budget.
                    if (!line.startsWith("---------")) {
                        length = length - line.getBytes("UTF-8").length;
                        // The line that would push the budget below zero is dropped, and reading
                        // stops. For example, with 60 bytes left, a 100-byte line gives -40 and
                        // ends the loop.
                        if (length < 0) {
                            break;
                        }
                        buffer.add(line);
                    }
                }
            } catch (IOException e) {
            } finally {
                IoUtil.close(bufferedReader);
            }
        }
    }

}
