package com.bytedance.bdtracker

/**
 * Whether the logged-in user is new, as the server last said; isLoaded stays false until an
 * answer came after the last reset.
 */
object NewUserState {
    @Volatile
    var isLoaded: Boolean = false
        private set
    @Volatile
    var isNew: Boolean = false
        private set

    @JvmStatic
    fun setStatusLoaded(loaded: Boolean) {
        isLoaded = loaded
    }

    @JvmStatic
    fun setNewUser(newUser: Boolean) {
        isNew = newUser
        isLoaded = true
    }
}
