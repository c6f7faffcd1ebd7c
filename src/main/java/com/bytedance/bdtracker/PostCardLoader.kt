package com.bytedance.bdtracker

import android.os.Bundle
import com.ss.android.evvidex.common.model.bean.PostCard
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1

interface PostCardLoader {
    /**
     * onSuccess receives the loaded page of posts; onFailed may itself be null.
     */
    fun loadPostCards(
        bundle: Bundle,
        count: Int,
        pageLifecycle: PageLifecycle?,
        onSuccess: Action1<List<PostCard>>,
        onFailed: Action0?
    )
}
