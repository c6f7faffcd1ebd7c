/*
 * Computes message digests of files, streams and strings and returns them as hex text built by
 * HexUtils. An empty string is returned in place of a digest when anything fails. Each method gets
 * a MessageDigest, feeds it buffered chunks until read reports no more bytes, and closes the
 * stream in a finally block through IOUtils. getFileMd5Fast samples at most two blocks of a file
 * instead of reading all of it. getFileMd5Exception runs the same full hash as getFileMd5 but
 * returns the exception it catches rather than a digest.
 */
package cn.lorriren.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {

    private static final String TAG = "EP_DigestUtils";

    /**
     * The class holds only static methods, so it is never instantiated.
     */
    private DigestUtils() {
    }

    private static final String DIGEST_ALGORITHM_MD5 = "MD5";
    private static final String DIGEST_ALGORITHM_SHA256 = "SHA256";

    @NonNull
    public static String getFileMd5(String filePath) {
        final int bufferSize = 4096;
        byte[] digestBuffer = new byte[bufferSize];

        InputStream is = null;
        // Stays empty if opening, reading or hashing throws, so callers must treat an empty result
        // as failure.
        String digest = "";
        try {
            MessageDigest digester = MessageDigest.getInstance(DIGEST_ALGORITHM_MD5);

            is = new BufferedInputStream(new FileInputStream(filePath));
            int digestLen;
            // A read of -1 at end of file ends the loop.
            while ((digestLen = is.read(digestBuffer)) > 0) {
                digester.update(digestBuffer, 0, digestLen);
            }
            digest = HexUtils.fromBytes(digester.digest());
        } catch (Exception e) {
            LogUtils.e(TAG, e.getStackTrace().toString());
        } finally {
            IOUtils.close(is);
        }

        return digest;
    }

    /**
     * Package-visible block size of 32 KiB used for each sampled read in getFileMd5Fast.
     */
    static final int BLOCK_SIZE = 32768;

    // Hashes only the first block and, for larger files, the last block of the file.
    public static String getFileMd5Fast(String filePath) {
        byte[] digestBuffer = new byte[BLOCK_SIZE];

        InputStream is = null;
        String digest = "";
        try {
            MessageDigest digester = MessageDigest.getInstance(DIGEST_ALGORITHM_MD5);

            is = new BufferedInputStream(new FileInputStream(filePath));
            int offset = 0;
            // The size is taken from available() on the freshly opened stream, before anything has
            // been read.
            int fileSize = is.available();
            int digestLen = is.read(digestBuffer);
            if (digestLen > 0) {
                digester.update(digestBuffer, 0, digestLen);
            }
            // offset becomes the count of bytes consumed by the first read, which is subtracted
            // below so the skip lands at the final block.
            offset += digestLen;
            if (fileSize > BLOCK_SIZE) {
                // Worked example: a 100000-byte file whose first read returns 32768 bytes skips
                // 100000 - 32768 - 32768 = 34464 bytes, and then reads the last 32768. A file of
                // at most 32768 bytes never enters this branch and is hashed from its first read
                // alone.
                int skipSize = fileSize - BLOCK_SIZE - offset;
                if (skipSize > 0) {
                    is.skip(skipSize);
                }
                digestLen = is.read(digestBuffer);
                if (digestLen > 0) {
                    digester.update(digestBuffer, 0, digestLen);
                }
            }
            digest = HexUtils.fromBytes(digester.digest());
        } catch (Exception e) {
            LogUtils.e(TAG, e.getStackTrace().toString());
        } finally {
            IOUtils.close(is);
        }
        return digest;
    }

    /**
     * Returns null when the whole file hashes without error, otherwise the exception that was
     * thrown. The computed digest is discarded.
     */
    public static Exception getFileMd5Exception(String filePath) {
        final int bufferSize = 4096;
        byte[] digestBuffer = new byte[bufferSize];

        InputStream is = null;
        try {
            MessageDigest digester = MessageDigest.getInstance(DIGEST_ALGORITHM_MD5);

            is = new BufferedInputStream(new FileInputStream(filePath));
            int digestLen;
            while ((digestLen = is.read(digestBuffer)) > 0) {
                digester.update(digestBuffer, 0, digestLen);
            }
            HexUtils.fromBytes(digester.digest());
        } catch (Exception e) {
            return e;
        } finally {
            IOUtils.close(is);
        }

        return null;
    }


    /**
     * The stream is closed in the finally block, so the caller gives up ownership of it and cannot
     * reuse it afterwards.
     */
    @NonNull
    public static String getFileMd5(InputStream is) {
        // A null stream yields an empty string instead of an exception.
        if (is == null) {
            return "";
        }
        final int bufferSize = 4096;
        String fileMd5 = "";
        try {
            byte[] digestBuffer = new byte[bufferSize];

            MessageDigest digester = MessageDigest.getInstance(DIGEST_ALGORITHM_MD5);
            int digestLen;
            while ((digestLen = is.read(digestBuffer)) > 0) {
                digester.update(digestBuffer, 0, digestLen);
            }
            fileMd5 = HexUtils.fromBytes(digester.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(is);
        }
        return fileMd5;
    }

    @NonNull
    public static String getStringMd5(String str) {
        return getStringDigest(str, DIGEST_ALGORITHM_MD5);
    }

    @NonNull
    public static String getStringSha256(String str) {
        return getStringDigest(str, DIGEST_ALGORITHM_SHA256);
    }

    @NonNull
    private static String getStringDigest(String str, String algorithm) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the digester.
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // If the algorithm is unavailable, an empty string is returned.
            LogUtils.e(TAG, e.toString());
            // The empty string signals failure, as it does in the file methods.
            return "";
        }

        String digest = "";
        try {
            // The text is encoded as UTF-8 bytes before hashing, so the result depends on that
            // encoding.
            digest = HexUtils.fromBytes(digester.digest(str.getBytes("utf8")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return digest;
    }
}
