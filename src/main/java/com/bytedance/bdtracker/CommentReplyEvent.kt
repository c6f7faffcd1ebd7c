/*
 * Carries one non-null CommentModel, held as the reply item.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.detail.model.CommentModel

class CommentReplyEvent(val replyItem : CommentModel)
