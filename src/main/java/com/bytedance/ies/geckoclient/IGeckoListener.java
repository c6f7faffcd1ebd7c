/*
 * Callbacks for the check, download and activate stages, delivered on the main thread; ids are the
 * server's fullPackage id.
 */
package com.bytedance.ies.geckoclient;

/**
 * gecko更新过程的回调
 */

public interface IGeckoListener {
    void onCheckServerVersionSuccess();

    void onCheckServerVersionFail(Exception e);

    void onDownloadPackageSuccess(int fullPackageId);

    void onDownloadPackageFail(int fullPackageId, Exception e);

    void onActivatePackageSuccess(int fullPackageId);

    void onActivatePackageFail(int fullPackageId, Exception e);
}
