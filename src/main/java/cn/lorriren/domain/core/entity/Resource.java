package cn.lorriren.domain.core.entity;

import cn.lorriren.utils.DigestUtils;

import java.io.File;

public class Resource {
    public String uid;
    public long size;
    public String md5;

    @Override
    public String toString() {
        return super.toString() +
                "|localId:" + uid +
                "|size:" + size;
    }

    /**
     * uid is the full-file MD5 and md5 copies it; size stays 0.
     */
    public static Resource createFromFile(String path) {
        Resource resource = new Resource();
        resource.uid = Resource.computeUid(path);
        resource.md5 = resource.uid;
        return resource;
    }

    /**
     * Reads and hashes the whole file at the given path.
     */
    public static String computeUid(String a) {
        return DigestUtils.getFileMd5(a);

    }

    private static String getFastId(String a) {
        return DigestUtils.getFileMd5Fast(a);
    }

    private static String getFastIdPlusSize(String a) {
        String fastId = getFastId(a);
        File file = new File(a);
        // Joins the fast digest and the file length with a pipe, e.g. a 2048-byte file gives
        // "<fastId>|2048".
        return fastId + "|" + file.length();
    }
}
