/*
 * Callbacks of a CheckUpdateTask: the announced packages, or the failure.
 */
package com.bytedance.ies.geckoclient;

import java.util.List;

/**
 * Result of a CheckUpdateTask.
 */
interface ICheckListener {
    void onCheckUpdateSuccess(List<UpdatePackage> list);

    void onCheckUpdateFail(Exception e);
}
