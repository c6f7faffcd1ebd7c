/*
 * Downloads a package's full archive, checks it, unpacks it under the root path and records the
 * new directory, version and archive name on the package. run calls updateFullPackage, which calls
 * download, then zip (md5 and entry checks, then unpacking), then updateLocalInfo, in that order.
 * currentStatus is advanced as each step begins. The listener hears when each step starts, when
 * each succeeds, and when the whole update is done. If any step throws, the listener gets the
 * status reached, and run deletes the unpacked directory and the archive recorded on the full
 * package, if they exist.
 */
package com.bytedance.ies.geckoclient;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class UpdateTask extends BaseTask {
    static final int STATUS_BEGIN = 0;
    static final int STATUS_DOWNLOAD = 1;
    static final int STATUS_UN_ZIP = 2;
    static final int STATUS_UPDATE_INFO = 3;
    /**
     * Holds the step that was in progress, so a failure names the step that threw; an md5
     * mismatch, for example, is reported with STATUS_UN_ZIP (2).
     */
    private int currentStatus = STATUS_BEGIN;
    private GeckoPackage mPackage;
    /**
     * File names are appended to this path by plain string concatenation, with no separator added
     * between them.
     */
    private String mRootPath;
    private IUpdateListener mListener;

    UpdateTask(Api api, GeckoPackage geckoPackage, String rootPath, IUpdateListener iUpdateListener) {
        super(api);
        this.mPackage = geckoPackage;
        this.mRootPath = rootPath;
        this.mListener = iUpdateListener;
    }

    public void run() {
        UpdatePackage updatePackage = this.mPackage.getUpdatePackage();
        // Only a package whose update info has a full package URL is processed; otherwise run
        // returns without calling the listener.
        if ((updatePackage == null || updatePackage.fullPackage == null ? null : updatePackage.fullPackage.url) != null) {
            try {
                updateFullPackage(updatePackage);
            } catch (Exception e) {
                this.mListener.onUpdateStatusFail(this.currentStatus, updatePackage, e);
                GLog.e("download task error:" + e.toString() + " current status:" + this.currentStatus);
                // Clean up whatever was left behind by the failed step
                File file = new File(this.mRootPath + updatePackage.fullPackage.zipDir);
                if (!TextUtils.isEmpty(updatePackage.fullPackage.zipDir) && file.exists()) {
                    FileUtil.deleteDirectory(file);
                    GLog.e("delete zip dir:" + this.mRootPath + updatePackage.fullPackage.zipDir);
                }
                File zipFile = new File(this.mRootPath + updatePackage.fullPackage.zip);
                if (!TextUtils.isEmpty(updatePackage.fullPackage.zip) && zipFile.exists()) {
                    zipFile.delete();
                    GLog.e("delete zip:" + this.mRootPath + updatePackage.fullPackage.zip);
                }
                e.printStackTrace();
            }
        }
    }

    private void updateFullPackage(UpdatePackage updatePackage) throws Exception {
        this.mListener.onUpdatePackageStatus(STATUS_BEGIN, this.mPackage);
        String url = updatePackage.fullPackage.url;
        String[] split = url.split("/");
        // zipName is the last path segment, so a URL path ending in res/pkg.zip gives pkg.zip;
        // split drops trailing empty strings, so a trailing slash yields the segment before it.
        String zipName = split[split.length - 1];
        GLog.d("download:" + url);
        GLog.d("zip:" + zipName);
        // A name such as ../x.zip would resolve outside the root and is rejected before any file
        // is written.
        if (TextUtils.isEmpty(zipName) || !isInsideRoot(zipName)) {
            throw new UnExpectedFileException("file name:" + zipName + " is not valid!");
        }
        // Recorded before downloading so that the cleanup in run can delete a partly written
        // archive.
        updatePackage.fullPackage.zip = zipName;
        this.currentStatus = STATUS_DOWNLOAD;
        String download = download(url, zipName);
        this.mListener.onUpdateStatusSuccess(this.currentStatus, updatePackage);
        this.currentStatus = STATUS_UN_ZIP;
        String zip = zip(download);
        this.mListener.onUpdateStatusSuccess(this.currentStatus, updatePackage);
        // Remove the previous archive if it has a different name
        if (!(TextUtils.equals(this.mPackage.getZipName(), zipName) || TextUtils.isEmpty(this.mPackage.getZipName()))) {
            File file = new File(this.mRootPath + this.mPackage.getZipName());
            if (file.exists()) {
                file.delete();
            }
        }
        this.currentStatus = STATUS_UPDATE_INFO;
        updateLocalInfo(zip, zipName, updatePackage.version);
    }

    private void updateLocalInfo(String dir, String zipName, int version) {
        this.mPackage.setDir(dir);
        this.mPackage.setVersion(version);
        this.mPackage.setZipName(zipName);
        this.mListener.onUpdateDone(this.mPackage);
    }

    private String download(String url, String zipName) throws Exception {
        this.mListener.onUpdatePackageStatus(STATUS_DOWNLOAD, this.mPackage);
        byte[] download = api().download(url);
        // Writes the whole downloaded byte array at once, replacing any existing file with the
        // same name.
        FileOutputStream fileOutputStream = new FileOutputStream(this.mRootPath + zipName);
        try {
            fileOutputStream.write(download);
        } finally {
            fileOutputStream.close();
        }
        return this.mRootPath + zipName;
    }

    // Verifies the archive's md5 against the server value, then unpacks it into the root path
    private String zip(String zipPath) throws Exception {
        String md5 = this.mPackage.getUpdatePackage().fullPackage.md5;
        String md5Hex = DigestUtils.md5Hex(new File(zipPath));
        if (!TextUtils.equals(md5, md5Hex)) {
            StringBuilder sb = new StringBuilder();
            sb.append("file:");
            sb.append(zipPath);
            sb.append(" md5 is ");
            sb.append(md5Hex);
            sb.append(", server assigned md5 is ");
            sb.append(md5);
            sb.append(".  might be hijacked\uff01 ");
            throw new UnExpectedFileException(sb.toString());
        }
        Zip zip = new Zip();
        if (zip.isArchiveFile(zipPath)) {
            checkArchiveEntries(zipPath);
            // The old package directory is removed only after the md5 and entry checks pass, so a
            // rejected archive leaves it untouched.
            if (!TextUtils.isEmpty(this.mPackage.getDir())) {
                File file = new File(this.mRootPath + this.mPackage.getDir());
                if (file.exists()) {
                    boolean deleteDirectory = FileUtil.deleteDirectory(file);
                    StringBuilder sb = new StringBuilder();
                    sb.append("delete old package:");
                    sb.append(this.mRootPath);
                    sb.append(this.mPackage.getDir());
                    sb.append(" ");
                    sb.append(deleteDirectory);
                    GLog.d(sb.toString());
                }
            }
            String zipDir = zip.getZipDir(zipPath);
            // This recorded zipDir is the directory that run deletes if unpacking fails.
            if (!TextUtils.isEmpty(zipDir)) {
                this.mPackage.getUpdatePackage().fullPackage.zipDir = zipDir;
                this.mListener.onUpdatePackageStatus(STATUS_UN_ZIP, this.mPackage);
            }
            // The returned path becomes the package's dir in updateLocalInfo.
            return zip.UnZipFolder(zipPath, this.mRootPath);
        }
        throw new UnExpectedFileException("file:" + zipPath + " is not a archive file!");
    }

    private void checkArchiveEntries(String zipPath) throws Exception {
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Every entry is checked before anything is unpacked, and a single bad entry
                // rejects the whole archive.
                if (!isInsideRoot(entry.getName())) {
                    throw new UnExpectedFileException("file:" + zipPath + " has entry outside root path: " + entry.getName());
                }
            }
        } finally {
            zipFile.close();
        }
    }

    private boolean isInsideRoot(String name) throws IOException {
        // Canonical paths resolve .. and symbolic links before the two paths are compared.
        String base = new File(this.mRootPath).getCanonicalPath();
        String target = new File(base, name).getCanonicalPath();
        // The separator is appended so that a sibling does not match: with base /data/root, the
        // name ../root2/x resolves to /data/root2/x, which does not start with /data/root/, so the
        // result is false; a name that resolves to the root itself also fails.
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
}
