/*
 * Static helpers for files on Android: existence and deletion checks, directory and .nomedia
 * creation, copying and moving, reading text or bytes, free-space queries and guessing media types
 * from leading bytes. guessMimeOfFile and guessMimeOfStream read 12 bytes and pass them to
 * guessMime, whose result guessFileExtension or guessFileExtensionByMIME turns into an extension,
 * and the isValid and isInvalid checks build on that mapping or on a path's extension. Two static
 * fields are shared: nameMax, set once in the static initializer and read by fixFileName, and
 * defaultFileDir, written by setDefaultFileDir and read through getDefaultDir by getFilePath and
 * copyFileIfNeed. Many methods report failure by returning false, an empty string, null or 0
 * instead of throwing.
 */
package cn.lorriren.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.system.Os;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The private constructor keeps other classes from creating instances.
 */
public final class FileUtils {
    /**
     * Log tag for the LogUtils calls in this class, except copyFileIfNeed, which logs under its
     * own tag.
     */
    private static final String TAG = "EP_FileUtils";

    public static final String EXT_JPG = ".jpg";
    public static final String EXT_JPEG = ".jpeg";
    public static final String EXT_MOV = ".mov";
    public static final String EXT_MP4 = ".mp4";
    public static final String EXT_3GP = ".3gp";
    public static final String EXT_GIF = ".gif";
    public static final String EXT_BMP = ".bmp";
    public static final String EXT_PNG = ".png";
    public static final String EXT_WEBP = ".webp";
    /**
     * Returned by guessMime, guessMimeOfFile and guessMimeOfStream when no signature matches or
     * the bytes cannot be read.
     */
    public static final String MIME_UNKNOWN = "";
    public static final String MIME_JPG = "image/jpeg";
    public static final String MIME_BMP = "image/bmp";
    public static final String MIME_GIF = "image/gif";
    public static final String MIME_PNG = "image/png";
    /**
     * guessMime returns this for any 12-byte prefix whose bytes 4 to 7 match H264 and that was not
     * already taken as 3GP; the extension mappings turn it into ".mp4".
     */
    public static final String MIME_AVC = "video/avc";
    public static final String MIME_MP4 = "video/mp4";
    /**
     * guessMime never returns this value, so it only reaches the extension mappings when a caller
     * passes it in.
     */
    public static final String MIME_MOV = "video/quicktime";
    public static final String MIME_3GP = "video/3gpp";
    public static final String MIME_WEBP = "image/webp";
    public static final String MIME_FYUSE = "fyuse/fyuse";

    /**
     * Byte signatures used by guessMime, compared from the first byte except SIGNATURE_3GP, which
     * follows the 4-byte box size. WEBP and H264 are only partly compared; see their check methods.
     */
    private static final byte[] GIF89A = new byte[]{0x47, 0x49, 0x46, 0x38, 0x39, 0x61};
    private static final byte[] GIF87A = new byte[]{0x47, 0x49, 0x46, 0x38, 0x37, 0x61};
    private static final byte[] JPEG = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
    private static final byte[] PNG = new byte[]{(byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A};
    private static final byte[] BMP = new byte[]{(byte) 0x42, (byte) 0x4d};
    /**
     * checkWebpSignature compares its first four bytes with prefix bytes 0 to 3 and its last four
     * with prefix bytes 8 to 11.
     */
    private static final byte[] WEBP = new byte[]{(byte) 0x52, (byte) 0x49, (byte) 0x46, (byte) 0x46, (byte) 0x57, (byte) 0x45, (byte) 0x42, (byte) 0x50};
    /**
     * checkH264Signature compares only indexes 4 to 7, so the leading zero bytes are never
     * compared.
     */
    private static final byte[] H264 = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x66, (byte) 0x74, (byte) 0x79, (byte) 0x70};
    /**
     * Compared with prefix bytes 4 to 9, right after the box size.
     */
    private static final byte[] SIGNATURE_3GP = new byte[]{(byte) 'f', (byte) 't', (byte) 'y', (byte) 'p', (byte) '3', (byte) 'g'};

    // 如果是在 android 21 及以上，这样获取到的就是 namemax
    private static long nameMax = 255;

    /**
     * When null or empty, getDefaultDir falls back to the app's external files directory.
     */
    private static String defaultFileDir;

    private FileUtils() {
        /* do nothing */
    }

    static {
        // Os.statvfs exists only from API 21; any exception is printed and the default of 255 is
        // kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String external = Environment.getExternalStorageDirectory().toString();
            try {
                nameMax = Os.statvfs(external).f_namemax;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将文件名转为 md5
     *
     * @param fileName 文件名，可以包含后缀如 ".png"
     * @return 转换后的文件名
     */
    public static String fixFileName(String fileName) {
        // Names that are non-empty and fit are returned unchanged; others become the MD5 of the
        // name, a dot and getSuffixName's result, so a 300-character name ending in ".png" with
        // nameMax 255 becomes the hash followed by ".png".
        if (!TextUtils.isEmpty(fileName) && fileName.length() <= nameMax) {
            return fileName;
        }
        return DigestUtils.getStringMd5(fileName) + "." + FileUtils.getSuffixName(fileName);
    }

    /**
     * A null or empty path counts as not existing.
     */
    public static boolean exists(@Nullable String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean exists(@Nullable File file) {
        return file != null && file.exists();
    }

    /**
     * 判断文件或者文件夹是否存在并且大小不为 "0"
     *
     * @param path 文件或文件夹路径
     * @return 如果存在并且大小不为 0 返回 true
     */
    public static boolean isValid(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            File file = new File(path);
            // Both conditions are needed: an existing but zero-length file is reported as invalid.
            return file.exists() && 0 != file.length();
        }
    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     * @return 如果删除失败，返回 false
     */
    public static boolean delete(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty path counts as a successful delete because there is nothing to remove.
            return true;
        } else {
            File file = new File(path);
            // Success means the file was already absent, or delete returned true and the file is
            // gone afterwards.
            return !file.exists() || (file.delete() && !file.exists());
        }
    }

    public static boolean delete(@Nullable File file) {
        return null == file || !file.exists() || (file.delete() && !file.exists());
    }

    /**
     * 递归删除文件或文件夹
     *
     * @param file 要删除的文件或文件夹
     */
    public static void deleteRecursive(@NonNull File file) {
        // Children are removed first because File.delete does not remove a non-empty directory; a
        // null listFiles result is skipped, and the result of the final delete is not reported.
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File child : childFiles) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 保证使该目录下存在".nomedia"文件
     *
     * @return 操作成功
     */
    public static boolean makeSureNoMedia(String folderPath) {
        String noMediaPath;
        // Joins with or without a slash so that "a/b" and "a/b/" both give "a/b/.nomedia"; the
        // folder itself is not created, and if it is missing createNewFile throws and false is
        // returned.
        if (folderPath.charAt(folderPath.length() - 1) != '/') {
            noMediaPath = folderPath + "/.nomedia";
        } else {
            noMediaPath = folderPath + ".nomedia";
        }
        File noMediaFile = new File(noMediaPath);
        try {
            if (!noMediaFile.exists()) {
                // An existing .nomedia file counts as success; otherwise the result of
                // createNewFile is returned.
                return noMediaFile.createNewFile();
            }
        } catch (Throwable error) {
            LogUtils.e(TAG, error.getStackTrace().toString());
            return false;
        }
        return true;
    }

    /**
     * 保证该目录存在，如果目录不存在则创建之
     *
     * @return 操作成功
     */
    public static boolean makeSurePath(String folderPath) {
        return makeSurePath(new File(folderPath));
    }

    /**
     * mkdirs also creates missing parents; its result is used only when the path was absent, and
     * an existing path returns true without a check.
     */
    public static boolean makeSurePath(File dir) {
        boolean ret = true;
        if (!dir.exists()) {
            ret = dir.mkdirs();
        }
        return ret;
    }

    /**
     * Free space available to the app at the external storage root, as available blocks times
     * block size; 0 when StatFs throws a RuntimeException.
     */
    public static long getAvailableStorage() {
        String failed = Environment.getExternalStorageDirectory().toString();
        LogUtils.d(TAG, "getAvailableStorage. storageDirectory : " + failed);
        try {
            StatFs stat = new StatFs(failed);
            // the *Long variants need API level 18
            long blockcount = 0;
            long blocksize = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockcount = stat.getAvailableBlocksLong();
                blocksize = stat.getBlockSizeLong();
            } else {
                blockcount = stat.getAvailableBlocks();
                blocksize = stat.getBlockSize();
            }
            // The product is taken in long, so 1,000,000 blocks of 4096 bytes gives 4,096,000,000
            // without int overflow.
            long availableSize = blockcount * blocksize;
            LogUtils.d(TAG, "getAvailableStorage. availableSize : " + availableSize);
            return availableSize;
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "getAvailableStorage - exception. return 0");
            return 0l;
        }
    }

    /**
     * The thresholds use strict greater-than, so exactly 1024 bytes prints "1024 B" and exactly
     * 1,048,576 prints "1024 KB"; 1,610,612,736 prints "1.50 GB". Output uses the default locale,
     * so the decimal separator can differ, and a negative size falls through to the byte branch.
     */
    public static String getFileSizeString(long size) {
        if (0 == size) {
            return "0 MB";
        }

        if (size > 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2f GB", size / 1024f / 1024f / 1024f);
        } else if (size > 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.0f MB", size / 1024f / 1024f);
        } else if (size > 1024) {
            return String.format(Locale.getDefault(), "%.0f KB", size / 1024f);
        } else {
            return String.format(Locale.getDefault(), "%d B", size);
        }
    }

    public static boolean isSdCardWriteable() {
        // Only the read-write mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取 inputStream 中的数据，然后将数据底城 String 返回
     *
     * @param inputStream 需要读取的 InputStream 对象
     * @return inputStream 中所包含的数据，如果读取失败，返回空字符串。
     */
    @NonNull
    public static String read(InputStream inputStream) {
        // Decodes with the platform default charset; closing the reader in finally also closes the
        // caller's stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        int readSize;
        char[] charBuffer = new char[8192];
        try {
            // Reads in 8192-char chunks until end of stream; after an IOException the text read so
            // far is returned, not an empty string.
            while ((readSize = reader.read(charBuffer, 0, charBuffer.length)) > 0) {
                stringBuilder.append(charBuffer, 0, readSize);
            }
        } catch (IOException e1) {
            LogUtils.w(TAG, "read stream error");
        } finally {
            IOUtils.close(reader);
        }
        return stringBuilder.toString();
    }

    /**
     * 向写合适的文件中写入指定内容
     *
     * @param content 向文件中写入的内容
     * @param file    需要写入的文件
     */
    public static boolean write(String content, File file) {
        // FileWriter creates or truncates the file and uses the default charset; an IOException,
        // such as a missing parent directory, gives false.
        boolean ret;
        try {
            BufferedWriter writer =
                    new BufferedWriter(new FileWriter(file));
            writer.write(content);
            IOUtils.close(writer);
            ret = true;
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 根据文件读取文件内容为字节数组
     *
     * @param file 文件
     * @return 字节数组
     * @throws IOException 异常
     */
    public static byte[] readBytesFromFile(File file) throws IOException {
        // Sizes the array from file.length, then loops because a single read may return fewer
        // bytes than asked.
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();
        // Files larger than an int can index are rejected before the array is allocated.
        if (length > Integer.MAX_VALUE) {
            throw new IOException("Could not completely read file " + file.getName()
                    + " as it is too long (" + length
                    + " bytes, max supported " + Integer.MAX_VALUE + ")");
        }

        // Create the byte array to hold the data
        byte bytes[] = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length
                - offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "
                    + file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }

    @NonNull
    public static String guessMimeOfFile(String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(new File(filePath)));
            // Exactly 12 bytes, because checkWebpSignature and checkH264Signature require that
            // length; if the file is shorter, the unread tail stays zero.
            byte[] fileSignature = new byte[12];
            inputStream.read(fileSignature);
            // The finally block closes the stream before this value is returned; any exception,
            // such as a missing file, falls through to the log and MIME_UNKNOWN.
            return guessMime(fileSignature);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(inputStream);
        }
        LogUtils.e(TAG, "unknown mime: " + filePath);
        return MIME_UNKNOWN;
    }

    /**
     * Closing the wrapper in finally closes the caller's stream too, and the leading bytes are
     * consumed, so the stream cannot be reused.
     */
    public static String guessMimeOfStream(InputStream inputStream) {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(inputStream);
            byte[] fileSignature = new byte[12];
            bis.read(fileSignature);
            return guessMime(fileSignature);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(bis);
        }
        LogUtils.e(TAG, "unknown mime for inputStream");
        return MIME_UNKNOWN;
    }

    @NonNull
    public static String guessMime(@NonNull byte[] prefixBytes) {
        // Checks run in a fixed order and the first match wins, so the order decides the result
        // when a prefix could match more than one signature.
        if (checkSignature(prefixBytes, GIF89A) || checkSignature(prefixBytes, GIF87A)) {
            return MIME_GIF;
        }

        if (checkSignature(prefixBytes, JPEG)) {
            return MIME_JPG;
        }

        if (checkSignature(prefixBytes, PNG)) {
            return MIME_PNG;
        }

        if (checkSignature(prefixBytes, BMP)) {
            return MIME_BMP;
        }

        //webp 的mime检测信息存在于字节码的12个字节中
        if (checkWebpSignature(prefixBytes)) {
            return MIME_WEBP;
        }

        // A 3GP file's ftyp box also passes checkH264Signature, so its "3g" brand is checked first,
        // after the 4-byte box size.
        if (prefixBytes.length > 4 && checkSignature(Arrays.copyOfRange(prefixBytes, 4, prefixBytes.length), SIGNATURE_3GP)) {
            return MIME_3GP;
        }

        if (checkH264Signature(prefixBytes)) {
            return MIME_AVC;
        }

        return MIME_UNKNOWN;
    }


    /**
     * 根据图片mime获取图片文件后缀
     *
     * @param filePath 文件路径
     * @return 图片文件文件后缀名
     */
    public static String guessFileExtension(String filePath) {
        // Reads the file's leading bytes; an unknown MIME, including one caused by a failed read,
        // falls through to ".jpg".
        String mime = guessMimeOfFile(filePath);
        if (MIME_GIF.equals(mime)) {
            return EXT_GIF;
        } else if (MIME_PNG.equals(mime)) {
            return EXT_PNG;
        } else if (MIME_BMP.equals(mime)) {
            return EXT_BMP;
        } else if (MIME_WEBP.equals(mime)) {
            return EXT_WEBP;
        } else if (MIME_JPG.equals(mime)) {
            return EXT_JPG;
        } else if (MIME_3GP.equals(mime)) {
            return EXT_3GP;
        } else if (MIME_AVC.equals(mime)) {
            return EXT_MP4;
        } else if (MIME_MOV.equals(mime)) {
            return EXT_MOV;
        }
        return EXT_JPG;
    }

    //使用mime重新获取文后后缀，减少文件操作
    public static String guessFileExtensionByMIME(String mime) {
        // Unlike guessFileExtension, MIME_MP4 is also accepted. Null or unlisted strings such as
        // "image/heic" default to ".jpg", and calling equals on the constants keeps null from
        // throwing.
        if (MIME_GIF.equals(mime)) {
            return EXT_GIF;
        } else if (MIME_PNG.equals(mime)) {
            return EXT_PNG;
        } else if (MIME_BMP.equals(mime)) {
            return EXT_BMP;
        } else if (MIME_WEBP.equals(mime)) {
            return EXT_WEBP;
        } else if (MIME_JPG.equals(mime)) {
            return EXT_JPG;
        } else if (MIME_3GP.equals(mime)) {
            return EXT_3GP;
        } else if (MIME_AVC.equals(mime) || MIME_MP4.equals(mime)) {
            return EXT_MP4;
        } else if (MIME_MOV.equals(mime)) {
            return EXT_MOV;
        }
        return EXT_JPG;
    }

    /**
     * 移动文件
     *
     * @param src 源文件
     * @param des 目标文件
     * @return 是否成功
     */
    public static boolean safeMove(File src, File des) {
        // Copies and then deletes the source; if the copy succeeds but the delete fails, false is
        // returned and both files remain. The source is deleted even when safeCopy skipped the
        // copy because the sizes matched.
        if (!safeCopy(src, des) || !src.delete()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 拷贝文件，如果目标文件已存在且大小相同则跳过
     *
     * @param src 源文件
     * @param des 目标文件
     * @return 是否成功
     */
    public static boolean safeCopy(File src, File des) {
        // Only lengths are compared, not contents, so an existing destination of the same size is
        // kept as is.
        if (des.exists() && des.length() == src.length()) {
            return true;
        }
        try {
            // createNewFile returns false for an existing file, which is ignored; only an
            // exception, such as a missing parent directory, aborts.
            des.createNewFile();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        try {
            // If the source cannot be opened, the exception gives false and the destination stays
            // as created, possibly empty.
            copy(src, des);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Both streams are closed whether or not the copy succeeds, because copy closes them in its
     * finally block.
     */
    public static boolean safeCopy(InputStream input, OutputStream output) {
        try {
            copy(input, output);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void copy(File src, File des) throws IOException {
        // FileOutputStream creates or truncates the destination before any bytes are copied.
        copy(new FileInputStream(src), new FileOutputStream(des));
    }

    /**
     * Copies in 32 KiB chunks until read returns -1, flushes, and closes both streams even when an
     * exception is thrown, so callers must not reuse them.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[32 * 1024];
        try {
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } finally {
            IOUtils.close(input);
            IOUtils.close(output);
        }
    }

    private static boolean checkSignature(byte[] prefixBytes, byte[] signature) {
        // A prefix shorter than the signature never matches; bytes past the signature's length are
        // ignored.
        if (prefixBytes == null || signature == null || prefixBytes.length < signature.length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if (prefixBytes[i] != signature[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean checkWebpSignature(byte[] prefixBytes) {
        byte[] signature = WEBP;
        if (prefixBytes == null) {
            return false;
        }
        // Requires exactly 12 bytes because the second loop counts back from the end of the
        // prefix.
        if (prefixBytes.length != 12) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (prefixBytes[i] != signature[i]) {
                return false;
            }
        }

        // Pairs prefix[11 - i] with WEBP[7 - i], so i = 0 compares prefix[11] with WEBP[7]; prefix
        // bytes 4 to 7 are never compared.
        for (int i = 0; i < 4; i++) {
            if (prefixBytes[prefixBytes.length - i - 1] != signature[signature.length - i - 1]) {
                return false;
            }
        }
        return true;

    }

    private static boolean checkH264Signature(byte[] prefixBytes) {
        byte[] signature = H264;
        if (prefixBytes == null) {
            return false;
        }
        if (prefixBytes.length != 12) {
            return false;
        }
        // Only bytes 4 to 7 are compared, so any 4-byte box size before them is accepted.
        for (int i = 4; i < 8; i++) {
            if (prefixBytes[i] != signature[i]) {
                return false;
            }
        }
        return true;
    }


    public static String getSuffixName(File file) {
        return getSuffixName(file.getName());
    }

    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz" and "a." gives an empty
     * string; null or empty input is returned unchanged.
     */
    public static String getSuffixName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        int index = fileName.lastIndexOf(".");
        if (index < 0) {
            index = fileName.length() - 1;
        } else {
            index++;
        }
        return fileName.substring(index);
    }

    public static String getPrefixName(File file) {
        // Returns the name without path and without the text from the last dot on, so "photo.jpg"
        // gives "photo".
        String fileName = file.getName();
        int index = fileName.lastIndexOf(".");
        if (index < 1) {
            index = fileName.length() - 1;
        }
        return fileName.substring(0, index);
    }

    /**
     * 读取资源（需放在raw目录下）
     *
     * @param res raw 资源 id
     */
    public static List<String> readRawData(Context context, int res) {
        // Reads the raw resource line by line with the default charset, without line terminators;
        // after an IOException the lines read so far are returned, and closing the reader also
        // closes the resource stream.
        String readStr;
        InputStream is = context.getResources()
                .openRawResource(res);
        List<String> datas = new ArrayList<>();
        BufferedReader bReader = null;
        try {
            bReader = new BufferedReader(new InputStreamReader(is));
            readStr = bReader.readLine();
            while (readStr != null) {
                datas.add(readStr);
                readStr = bReader.readLine();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (bReader != null) {
                    bReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return datas;
    }


    /**
     * 判断给定的path字符串是否是一个文件目录
     */
    public static boolean isDirectory(String path) {
        // Null or empty gives false without touching the filesystem.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    /**
     * file copy from src to des, create des if it does not exist
     */
    public static boolean copyFile(File src, File des) {
        // Unlike safeCopy, this always copies even when the destination already has the same size;
        // it only creates the destination if it is missing, and a missing parent directory makes
        // createNewFile throw and return false.
        if (!des.exists()) {
            try {
                des.createNewFile();
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }

        try {
            return copyFile(new FileInputStream(src), new FileOutputStream(des));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same loop as copy, but an IOException or an OutOfMemoryError while allocating the 32 KiB
     * buffer gives false instead of throwing; once copying starts, both streams are closed.
     */
    public static boolean copyFile(InputStream input, OutputStream output) {
        byte[] buffer;
        try {
            buffer = new byte[32 * 1024];
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            return false;
        }
        try {
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.close(input);
            IOUtils.close(output);
        }
        return true;
    }

    public static boolean chmodTo777(String path) {
        boolean r = true;
        try {
            File dir = new File(path);
            // Passing false for ownerOnly applies each permission to all users. The checks use
            // short-circuit logic, so if setExecutable fails, neither setWritable nor setReadable
            // is called.
            r = dir.setExecutable(true, false);
            if (!r || !dir.setWritable(true, false)) {
                r = false;
            }
            if (!r || !dir.setReadable(true, false)) {
                r = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            r = false;
        }
        if (!r) {
            LogUtils.w(TAG, "chmod dir to 777 fail: " + path);
        }
        return r;
    }

    public static boolean chmodTo777(String path, String filePath) {
        boolean r = true;
        try {
            // The second argument is the parent directory, so chmodTo777("a.txt", "/data/x") works
            // on "/data/x/a.txt".
            File dir = new File(filePath, path);
            r = dir.setExecutable(true, false);
            if (!r || !dir.setWritable(true, false)) {
                r = false;
            }
            if (!r || !dir.setReadable(true, false)) {
                r = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            r = false;
        }
        if (!r) {
            LogUtils.w(TAG, "chmod dir to 777 fail: " + filePath + ", " + path);
        }

        return r;
    }

    public static boolean chmodTo777(File path) {
        // Uses the absolute path, so a relative File is resolved against the current working
        // directory first.
        return chmodTo777(path.getAbsolutePath());
    }

    /**
     * Returns f itself when it is free; otherwise it tries "name(1).ext", "name(2).ext" and so on
     * in the same directory, so with "/p/a.jpg" and "/p/a(1).jpg" present the result is
     * "/p/a(2).jpg". Nothing is created.
     */
    public static File resolveExist(File f) {
        File ff = f;
        if (ff.exists()) {
            int i = 1;
            do {
                ff = new File(f.getParent() + "/" + getPrefixName(f) + "(" + i + ")." + getSuffixName(f));
                i++;
            } while (ff.exists());
        }
        return ff;
    }

    /**
     * Adds up the lengths of regular files, recursing into subdirectories; null, missing or
     * non-directory input gives 0, so a plain file does not report its own length.
     */
    public static long getDirSize(File dir) {
        long size = 0L;
        if (!(dir == null || !dir.exists() || !dir.isDirectory())) {
            File[] children = dir.listFiles();
            if (children == null) {
                return size;
            }
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    size += getDirSize(children[i]);
                } else {
                    size += children[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Returns the connection's input stream for the caller to close, or null when the URL is
     * malformed or the connection fails.
     */
    public InputStream getInputStreamByStringURL(String stringURL) {
        try {
            URL url = new URL(stringURL);
            URLConnection connection = url.openConnection();
            return connection.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * From API 24 on, adds read and write grant flags to the intent and grants the URI to the
     * package of every activity that matches the intent under MATCH_DEFAULT_ONLY; below API 24
     * nothing is changed.
     */
    public static void grantUriPermission(Context context, Intent intent, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName,
                        uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /**
     * Grants every URI in the list to every matching package; an empty list only adds the flags to
     * the intent.
     */
    public static void grantUriPermission(Context context, Intent intent, List<Uri> uris) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                for (Uri uri : uris) {
                    context.grantUriPermission(packageName,
                            uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
    }

    /**
     * Returns the text after the last dot only when that dot is not the last character; otherwise
     * the input comes back unchanged, so "a.PNG" gives "PNG" but "a." and "noext" are returned as
     * they are.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * 从assets中拷贝文件到sdcard上去
     *
     * @param fileName 文件名
     * @return true, if success
     */
    public static boolean copyFileIfNeed(Context context, String fileName) {
        // Copies the asset to the same relative name under getDefaultDir only when that file is
        // missing; an existing file counts as done. When no default directory is available,
        // nothing is copied and true is returned.
        String filepath = getFilePath(fileName);
        if (filepath != null) {
            final File file = new File(filepath);
            if (!file.exists()) {
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                    // The asset name may include subdirectories, so the target's parent is created
                    // first.
                    File parent = new File(file.getParentFile().getAbsolutePath());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();

                    InputStream myInput = context.getApplicationContext().getAssets().open(fileName);
                    if (myInput == null) {
                        LogUtils.e("copyMode", "the src is not existed");
                        return false;
                    }

                    OutputStream myOutput = new FileOutputStream(file);

                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }

                    myInput.close();
                    myOutput.close();
                } catch (IOException ex) {
                    // The partial file is removed so a later call does not treat it as already
                    // copied.
                    file.delete();
                    LogUtils.e("copyMode", ex.getMessage());
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public static String getFilePath(String filename) {
        File externalDir = getDefaultDir();
        // getExternalFilesDir can return null when external storage is unavailable; callers then
        // get null instead of a path.
        return externalDir != null ? externalDir.getAbsolutePath() + File.separator + filename : null;
    }

    public static void setDefaultFileDir(String dir) {
        // Passing null or an empty string restores the fallback in getDefaultDir.
        defaultFileDir = dir;
    }

    public static File getDefaultDir() {
        if (TextUtils.isEmpty(defaultFileDir)) {
            return CtxUtil.appContext().getExternalFilesDir(null);
        } else {
            return new File(defaultFileDir);
        }
    }

    /**
     * Any MIME that the mapping does not recognize becomes ".jpg" and so counts as valid here, as
     * MIME_JPG and MIME_PNG do.
     */
    public static boolean isValidImageByMIME(String mime) {
        String suffix = guessFileExtensionByMIME(mime);
        return suffix.equals(FileUtils.EXT_JPEG) || suffix.equals(FileUtils.EXT_JPG) || suffix.equals(FileUtils.EXT_PNG);
    }

    /**
     * An empty MIME makes the check fall back to the path's extension; both routes flag only GIF,
     * so ("", "/a/b.GIF") returns true.
     */
    public static boolean isInvalidCvImage(String mimeType, String filePath) {
        if (TextUtils.isEmpty(mimeType)) {
            return isInValidCvImageByPath(filePath);
        }
        return isInValidCvImageByMIME(mimeType);
    }

    public static boolean isInValidCvImageByMIME(String mime) {
        String suffix = guessFileExtensionByMIME(mime);
        return suffix.equals(FileUtils.EXT_GIF);
    }

    /**
     * The extension is lowercased, so ".GIF" matches too; input without a usable extension becomes
     * a dot plus the whole string and matches nothing.
     */
    public static boolean isInValidCvImageByPath(String filePath) {
        // getExtensionName returns the extension without the leading dot
        return ("." + getExtensionName(filePath).toLowerCase()).equals(FileUtils.EXT_GIF);
    }

    public static boolean isValidImageByPath(String filePath) {
        // Case-insensitive: "IMG.JPEG", "a.jpg" and "a.Png" all pass.
        String suffix = "." + getExtensionName(filePath).toLowerCase();
        return suffix.equals(FileUtils.EXT_JPEG) || suffix.equals(FileUtils.EXT_JPG) || suffix.equals(FileUtils.EXT_PNG);
    }


    /**
     * MIME_3GP, MIME_AVC, MIME_MP4 and MIME_MOV pass; unknown MIMEs map to ".jpg" and fail.
     */
    public static boolean isValidVideoByMIME(String mime) {
        String suffix = guessFileExtensionByMIME(mime);
        return suffix.equals(FileUtils.EXT_3GP) || suffix.equals(FileUtils.EXT_MOV)
            || suffix.equals(FileUtils.EXT_MP4);
    }

    public static boolean isValidVideoByPath(String filePath) {
        // Same case-insensitive check as isValidImageByPath, but against the three video
        // extensions.
        String suffix = "." + getExtensionName(filePath).toLowerCase();
        return suffix.equals(FileUtils.EXT_3GP) || suffix.equals(FileUtils.EXT_MOV)
            || suffix.equals(FileUtils.EXT_MP4);
    }
}
