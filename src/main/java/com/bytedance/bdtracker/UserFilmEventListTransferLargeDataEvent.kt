/*
 * Event holding a list of post cards as a single object.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.PostCard

data class UserFilmEventListTransferLargeDataEvent(val postCardList:ArrayList<PostCard>)
