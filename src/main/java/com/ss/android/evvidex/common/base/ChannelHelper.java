/*
 * Works out the app's distribution channel once and caches it in a lazily created singleton. get()
 * first looks for a key in the ss.properties asset, then reads the APK's ZIP archive comment. If
 * both are empty it falls back to "default". Read failures are swallowed and count as empty, so
 * get() itself never throws an IOException.
 */
package com.ss.android.evvidex.common.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.ss.android.evvidex.application.EvviDexApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.zip.ZipException;

import kotlin.io.ByteStreamsKt;

public class ChannelHelper {
    private static ChannelHelper instance;

    /**
     * Uses double-checked locking on the class to create the single instance.
     */
    public static ChannelHelper getInstance() {
        if (instance == null) {
            synchronized (ChannelHelper.class) {
                if (instance == null) {
                    instance = new ChannelHelper();
                }
            }
        }
        return instance;
    }

    private String channel = "";

    private ChannelHelper() {
    }

    /**
     * Once resolved, channel is never empty again (a real value or "default"), so later calls
     * return the cached string without doing any I/O.
     */
    public String get() {
        if (TextUtils.isEmpty(channel)) {
            EvviDexApplication app = EvviDexApplication.instance();
            channel = getChanelInAssets(app);
            if (TextUtils.isEmpty(channel)) {
                channel = getChannel(app);
            }
            channel = TextUtils.isEmpty(channel) ? "default" : channel;
        }
        return channel;

    }

    private static String getChanelInAssets(Context context) {
        String channel = "";
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("ss.properties");
            byte[] bytes = ByteStreamsKt.readBytes(inputStream, 1024);
            // The bytes are decoded with the platform's default charset and split on newlines.
            // Each line is cut at its first '=' and the trimmed key is compared, so the first
            // matching line wins.
            String[] arrays = new String(bytes).split("\n");
            // 通过for循环将数组里面的内容遍历出来
            for (String line : arrays) {
                int eqindex = line.indexOf('=');
                if (eqindex != -1) {
                    String key = line.substring(0, eqindex).trim();
                    if (key.equals("meta_umeng_channel")) {
                        channel = line.substring(eqindex + 1)
                                .trim();
                        break;
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return channel;
    }

    private static String getChannel(Context context) {
        String channel = "";
        RandomAccessFile raf = null;
        try {
            String apkPath = context.getPackageCodePath();
            raf = new RandomAccessFile(apkPath, "r");

            // The APK itself is opened as a ZIP file, and its end-of-central-directory comment
            // becomes the channel.
            channel = readChannel(raf);
        } catch (IOException e) {
        } finally {
            try {
                if (null != raf) {
                    raf.close();
                }
            } catch (IOException e) {
            }
        }

        return channel;
    }

    /**
     * ENDHDR is the fixed length of the end-of-central-directory record, which starts with the
     * ENDSIG signature. LOCSIG starts a local file header, and a normal archive begins with one.
     */
    private static final int ENDHDR = 22;
    private static final long ENDSIG = 0x6054b50L;
    private static final long LOCSIG = 0x4034b50L;

    /**
     * Helper to read a little-endian short out of a byte array.
     */
    private static short peekShort(byte[] b, int i) {
        // Builds the value low byte first; for example, bytes {0x34, 0x12} give 0x1234. The & 0xff
        // keeps a negative low byte from sign-extending.
        return (short) ((b[i + 1] << 8) | (b[i] & 0xff));
    }

    private static String readChannel(RandomAccessFile raf) throws IOException {
        // The last place the end record can start is 22 bytes before the end of the file; a
        // 1000-byte file gives index 978.
        long index = raf.length() - ENDHDR;
        if (index < 0) {
            throw new ZipException("File too short to be a zip file: "
                    + raf.length());
        }

        raf.seek(0);
        final int headerMagic = Integer.reverseBytes(raf.readInt());
        if (headerMagic == ENDSIG) {
            throw new ZipException("Empty zip archive not supported");

        }
        if (headerMagic != LOCSIG) {
            throw new ZipException("Not a zip archive");
        }
        // The search goes back at most 65536 bytes, which covers the largest comment a 16-bit
        // length can describe. It stops at 0 for short files.
        long stop = index - 65536;
        if (stop < 0) {
            stop = 0;
        }
        do {
            raf.seek(index);
            if (Integer.reverseBytes(raf.readInt()) == ENDSIG) {
                byte[] buffer = new byte[ENDHDR - 4];

                raf.readFully(buffer);
                // The offsets count from just after the signature: the disk numbers are at 0 and
                // 2, the entry counts at 4 and 6, and the comment length at 16. The & 0xffff reads
                // each of them as unsigned.
                int diskNumber = peekShort(buffer, 0) & 0xffff;
                int diskWithCentralDir = peekShort(buffer, 2) & 0xffff;
                int numEntries = peekShort(buffer, 4) & 0xffff;
                int totalNumEntries = peekShort(buffer, 6) & 0xffff;
                int commentLength = peekShort(buffer, 16) & 0xffff;

                if (numEntries != totalNumEntries || diskNumber != 0
                        || diskWithCentralDir != 0) {
                    throw new ZipException("Spanned archives not supported");
                }
                if (commentLength > 0) {
                    buffer = new byte[commentLength];
                    raf.readFully(buffer);
                    // The comment directly follows the 22-byte record, so the read continues from
                    // the current position and decodes the bytes as UTF-8.
                    return new String(buffer, 0, buffer.length, Charset.forName("UTF-8"));
                }
                return "";
            }
            index--;
        } while (index >= stop);

        throw new ZipException("End Of Central Directory signature not found");
    }
}
