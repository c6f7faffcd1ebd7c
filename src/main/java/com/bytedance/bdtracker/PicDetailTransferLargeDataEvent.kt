/*
 * Event holding a target id together with a list of post cards.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.PostCard

data class PicDetailTransferLargeDataEvent( val targetId: Long,val posts:ArrayList<PostCard>)
