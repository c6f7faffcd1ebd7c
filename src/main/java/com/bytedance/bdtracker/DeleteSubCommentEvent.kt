/*
 * Data class of three string ids, which @JvmField exposes to Java as fields without getters.
 */
package com.bytedance.bdtracker

data class DeleteSubCommentEvent(@JvmField val postId: String, @JvmField val noteId: String, @JvmField val parentNoteId: String)
