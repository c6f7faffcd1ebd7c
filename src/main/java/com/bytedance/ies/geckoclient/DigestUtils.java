/*
 * Computes a file's MD5 by streaming it through the digest in 8 KB blocks, so a large package is
 * never held in memory at once.
 */
package com.bytedance.ies.geckoclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class DigestUtils {
    /** The file's MD5, as 32 lower-case hex digits. */
    static String md5Hex(File file) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The missing-algorithm case becomes IOException, so callers catch a single exception
            // type.
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // %02x keeps the leading zero and prints negative bytes unsigned: 0x0a gives "0a" and
            // -1 gives "ff", always two digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
