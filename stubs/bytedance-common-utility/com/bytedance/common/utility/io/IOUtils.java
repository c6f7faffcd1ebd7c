// Stand-in for ByteDance's common utility library (com.bytedance.common.utility.io.IOUtils).
package com.bytedance.common.utility.io;

import java.io.Closeable;

public class IOUtils {
    public static void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
