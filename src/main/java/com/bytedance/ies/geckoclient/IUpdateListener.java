/*
 * Internal callbacks from update work, carrying UPDATE_STATUS codes; GeckoClient turns them into
 * messages and counts completions.
 */
package com.bytedance.ies.geckoclient;

/**
 * update or download listener
 */
interface IUpdateListener {
    void onUpdatePackageStatus(int status, GeckoPackage geckoPackage);

    void onUpdateStatusSuccess(int status, UpdatePackage updatePackage);

    void onUpdateStatusFail(int status, UpdatePackage updatePackage, Exception e);

    void onUpdateDone(GeckoPackage geckoPackage);
}
