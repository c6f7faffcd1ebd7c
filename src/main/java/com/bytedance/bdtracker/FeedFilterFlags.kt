/*
 * Immutable pair of two boolean flags, exposed as Java fields.
 */
package com.bytedance.bdtracker

class FeedFilterFlags(
    @JvmField val noPost: Boolean,
    @JvmField val isFromListInterface: Boolean
)
