/*
 * Keeps at most one observer for each of login, share and reward success, held through a
 * WeakReference so a registered page can still be collected. Registering replaces the previous
 * observer of that kind. A notify call reaches only the current one, and does nothing if none is
 * registered or it has been collected.
 */
package com.ss.android.evvidex.common.observer

import java.lang.ref.WeakReference

/**
 * Holds one waiting page per kind of event, weakly, and tells it when the event happens.
 */
object EventObserverUtils {

    const val EVENT_LOGIN_SUCCESS = "user_login_success"
    const val EVENT_SHARE_SUCCESS = "share_comm_success"
    const val EVENT_REWARD_SUCCESS = "common_reward_success"

    /**
     * Null until registered; the notify methods treat a collected reference the same as null.
     */
    private var loginObserver: WeakReference<EventObserver>? = null
    private var shareObserver: WeakReference<EventObserver>? = null
    private var rewardObserver: WeakReference<EventObserver>? = null

    @JvmStatic
    fun registerLoginObserver(observer: EventObserver) {
        loginObserver = WeakReference(observer)
    }

    @JvmStatic
    fun unregisterLoginObserver() {
        // Takes no argument, so it drops whichever observer is registered, even one set by a later
        // page.
        loginObserver = null
    }

    @JvmStatic
    fun registerShareObserver(observer: EventObserver) {
        shareObserver = WeakReference(observer)
    }

    @JvmStatic
    fun unregisterShareObserver() {
        shareObserver = null
    }

    @JvmStatic
    fun registerRewardObserver(observer: EventObserver) {
        rewardObserver = WeakReference(observer)
    }

    @JvmStatic
    fun unregisterRewardObserver() {
        rewardObserver = null
    }

    @JvmStatic
    fun notifyLoginSuccess(data: String) {
        loginObserver?.get()?.dispatchChange(EVENT_LOGIN_SUCCESS, data)
    }

    @JvmStatic
    fun notifyShareSuccess(data: String) {
        shareObserver?.get()?.dispatchChange(EVENT_SHARE_SUCCESS, data)
    }

    @JvmStatic
    fun notifyRewardSuccess(data: String) {
        rewardObserver?.get()?.dispatchChange(EVENT_REWARD_SUCCESS, data)
    }
}
