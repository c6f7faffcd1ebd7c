package com.bytedance.bdtracker

/**
 * A keyframe of a background animation: at timePoint (ms) the image is scaled by scale.
 */
class BgAnimItem(val timePoint: Long, val scale: Float)
