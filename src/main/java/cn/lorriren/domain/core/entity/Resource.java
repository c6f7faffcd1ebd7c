/*
 * Identifies a file by its content digest. createFromFile computes the MD5 through DigestUtils and
 * stores it as both uid and md5, so these two fields hold the same value. Two private helpers
 * build quicker ids, one from a fast digest and one from that digest plus the file length.
 */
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

    public static Resource createFromFile(String path) {
        Resource resource = new Resource();
        // Reads the file's content to compute the id, so the cost grows with the file's size; size
        // is not set here and stays 0.
        resource.uid = Resource.computeUid(path);
        resource.md5 = resource.uid;
        return resource;
    }

    public static String computeUid(String path) {
        return DigestUtils.getFileMd5(path);

    }

    private static String getFastId(String path) {
        return DigestUtils.getFileMd5Fast(path);
    }

    private static String getFastIdPlusSize(String path) {
        String fastId = getFastId(path);
        File file = new File(path);
        // Joins the fast digest and the byte length with "|"; for example, a digest abc and a
        // 1024-byte file give "abc|1024".
        return fastId + "|" + file.length();
    }
}
