/*
 * Receives a validation result: false returns without touching the activity, and true passes the
 * captured PicBlogEntity to handlePublishEntity.
 */
package com.ss.android.evvidex.publish.controller

import com.ss.android.evvidex.common.entity.PicBlogEntity

//参数校验的回调：校验通过时继续处理要发布的内容
internal class CheckParamsLambda(private val picBlogEntity: PicBlogEntity, private val activity: BasePublishActivity) : (Boolean) -> Unit {
    override fun invoke(valid: Boolean) {
        if (!valid) {
            return
        }
        activity.handlePublishEntity(picBlogEntity)
    }
}
