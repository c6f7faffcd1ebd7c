package com.bytedance.ies.geckoclient;

/**
 * A task of the client's pool, with the Api it talks through.
 */
abstract class BaseTask implements Runnable {
    private final Api mApi;

    BaseTask(Api api) {
        this.mApi = api;
    }

    Api api() {
        return mApi;
    }
}
