package com.bytedance.ies.geckoclient;

/**
 * Told when LocalInfoTask has loaded the stored package info.
 */
interface ILocalInfoListener {
    void onLocalInfoUpdate();
}
