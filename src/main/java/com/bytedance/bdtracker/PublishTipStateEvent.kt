package com.bytedance.bdtracker

/**
 * EventBus event: the own page's publish tip is shown (hasTip) or gone; with tipOnly set, the
 * works list is left as it is.
 */
class PublishTipStateEvent(@JvmField val hasTip: Boolean, @JvmField val tipOnly: Boolean)
