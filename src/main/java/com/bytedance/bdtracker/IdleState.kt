/*
 * Inherits only the base state's logging callbacks and adds no behaviour of its own.
 */
package com.bytedance.bdtracker

class IdleState(view: PhotoMovieMakeView) : PhotoMovieState(view)
