// Stand-in for ByteDance's common utility library (com.bytedance.common.utility.concurrent.ThreadPlus): a background thread.
package com.bytedance.common.utility.concurrent;

public class ThreadPlus extends Thread {
    public ThreadPlus() {
        super("ThreadPlus");
        setDaemon(true);
    }
}
