package com.bytedance.ies.geckoclient;

import java.io.File;

class FileUtil {
    /** Deletes the folder and all under it; true when it is gone. */
    static boolean deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }
}
