package com.bytedance.bdtracker

/**
 * Base state whose callbacks only log the event with the concrete class name; subclasses call
 * super and then add their behaviour.
 */
open class PhotoMovieState(val view: PhotoMovieMakeView) {
    open fun onEnter() {
        logDebug("onStateEnter:" + javaClass.simpleName)
    }

    open fun onExit() {
        logDebug("onStateExit:" + javaClass.simpleName)
    }

    open fun onViewStart() {
        logDebug("onViewStart:" + javaClass.simpleName)
    }

    open fun onViewStop() {
        logDebug("onViewStop:" + javaClass.simpleName)
    }

    open fun makeVideo() {
        logDebug("makeVideo:" + javaClass.simpleName)
    }
}
