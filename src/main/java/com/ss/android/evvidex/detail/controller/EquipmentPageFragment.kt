/*
 * Fills the shared tag page with an equipment item. loadData fetches the equipment info through
 * TagApi and passes it to bindEquipmentInfo. That method picks a name and an alias and pushes
 * them, with the counts, cover and participants, into the inherited header. initViews hides the
 * follow controls and the new-topic button, and tapping the participant avatars opens
 * CircleHotAuthorsActivity for this tag.
 */
package com.ss.android.evvidex.detail.controller

import android.os.Bundle
import android.view.View
import com.bytedance.bdtracker.TagApi
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.feed.view.BaseFeedViewHolder
import com.ss.android.evvidex.topic.model.EquipmentInfoModel
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult
import rx.functions.Action1

/**
 * <p>
 * 装备详情页
 * 1. disable follow
 * 2. 圈子信息和新建话题模块都消失
 * 3. 关注模块变为参与人列表
 */
@PageName("page_equip_details")
class EquipmentPageFragment : BaseTagPageFragment() {

    override fun loadData(tagId: String) {
        TagApi.fetchEquipmentInfo(tagId, object : JsonResponseHandler<EquipmentInfoModel>() {
            override fun success(data: EquipmentInfoModel) {
                bindEquipmentInfo(data)
            }

            // Returns this fragment as the request's PageLifecycle.
            override fun lifecycle(): PageLifecycle? = this@EquipmentPageFragment

            override fun end(iResult: IResult) {
                super.end(iResult)
                // Runs for every outcome after super.end, so handleDetailResult can react to
                // success or failure against this fragment.
                handleDetailResult(iResult, this@EquipmentPageFragment)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs("")

        participantAvatarLayout.noDoubleClick(Action1<Void> {
            activity?.let {
                // The referer passed on is this page's name, and the tag type is left empty.
                CircleHotAuthorsActivity.start(it, tagId, tagName, pageName, "", isEquipment)
            }
        })
    }

    override fun initViews() {
        titleFollowCheck.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the follow check's space in the layout while hiding it.
        followTopicCheck.visibility = View.INVISIBLE
        newTopicButton.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        StayPageLogHelper.stayPageFragment(this, mStartTime, mReferer, "")
    }

    /**
     * Both callbacks return null, so feed items on this page get no circle name or alias.
     */
    override fun getCircleTagListener() = object : BaseFeedViewHolder.CircleTagListener {
        override fun getCircleName(): String? = null

        override fun getCircleAlias(): String? = null

    }

    private fun bindEquipmentInfo(info: EquipmentInfoModel) {
        // first non-empty entry is the name, the second one is the alias
        var name: String? = null
        var alias: String? = null
        val list = info.equipName
        if (list != null && list.isNotEmpty()) {
            for (aliasStr in info.equipName!!) {
                // Empty strings are skipped. For ["", "A", "", "B", "C"], name becomes "A", alias
                // becomes "B" and the loop stops. With only one usable entry, alias stays null.
                if (aliasStr.isNotEmpty()) {
                    if (!name.isNullOrEmpty()) {
                        alias = aliasStr
                        break
                    }
                    name = aliasStr
                }
            }
        }
        setTagInfo(info.equipId, name, info.coverUrl, false)
        updateCounts(info.participantCount, info.postCount)
        // The alias, or null when there is none, is what appears as the description.
        setDescription(alias)
        adjustHeaderRatio()
        setParticipants(info.authorList)
    }
}
