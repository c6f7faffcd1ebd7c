/*
 * Holds the shared state of a circle picker: a lazily created single CircleDataManager merges
 * followed and recommended circles from two paged UserApi.getTagList requests into one circleItems
 * list, with a title row before each section. A first-page followed load clears the list and a
 * recommended load only appends to it, so recommended rows follow the followed ones when the loads
 * run in that order. privateCircles holds the private circles the user left unselected; it is read
 * from PublishTagStore once and written back by syncPrivateCircles. Each load hands its callback
 * the shared list on success or null on failure, and errNo 1 signs every account out.
 */
package com.bytedance.bdtracker

import com.kedian.wei.R
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.publish.model.UserCircleListResultModel
import kotlin.jvm.JvmStatic
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult

class CircleDataManager private constructor() {
	companion object {
		@JvmStatic
		fun obtain(): CircleDataManager {
			return instance ?: synchronized(this) {
				instance ?: CircleDataManager().apply { instance = this }
			}
		}

		private var instance: CircleDataManager? = null
	}

	var followPager = Pager()
		private set
	var recommendPager = Pager()
		private set
	var hasMoreFollowing = true
	var hasMoreRecommend = true
	var recommendLoaded = false

	/**
	 * Read once when the single instance is created; neither reset method reloads it, so unsaved
	 * changes survive a reset.
	 */
	val privateCircles = PublishTagStore.loadUnselectedTags()
	val circleItems = ArrayList<CircleItem>()

	var currentTag: TagModel? = null
	var selectedFlag: Boolean = false
	var pendingTag: TagModel? = null

	/**
	 * Forgets the loaded circles, paging and the current selection, e.g. when a publish page opens
	 * or closes. The unselected private circles are kept: they are the user's stored choice.
	 */
	fun reset() {
		followPager = Pager()
		recommendPager = Pager()
		hasMoreFollowing = true
		hasMoreRecommend = true
		recommendLoaded = false
		circleItems.clear()
		currentTag = null
		selectedFlag = false
		pendingTag = null
	}

	/**
	 * A null tag does nothing. Otherwise every row holding an equal tag is unselected, and a
	 * private circle is recorded as unselected.
	 */
	fun selectCircle(tag: TagModel?) {
		tag?.let { cur ->
			circleItems.filter { it.tagModel == cur }.forEach { it.isSelected = false }
			if (cur.isPrivateCircle && privateCircles.contains(cur).not()) {
				privateCircles.add(cur)
			}
		}
	}

	private fun getCheckedItems(): ArrayList<CircleItem> {
		val res = ArrayList<CircleItem>()
		circleItems.forEach {
			if (it.isSelected) {
				res.add(it)
			}
		}
		return res
	}

	/**
	 * Counts every selected row, so at most 10 followed private circles are preselected during
	 * loading.
	 */
	fun isSelectionFull(): Boolean {
		val checkedItems = getCheckedItems()
		return checkedItems.size >= 10
	}

	/**
	 * Expects item.isSelected to already hold the new state. A followed private circle updates the
	 * unselected set: going to selected removes it from the set. A recommended row is
	 * single-choice. For example, if row A is selected and the user selects B, all unfollowed rows
	 * are cleared and then B's state is restored, leaving only B selected.
	 */
	fun toggleItem(item: CircleItem) {
		if (item.tagModel.isFollowing) {
			if (item.tagModel.isPrivateCircle) {
				if (item.isSelected) {
					privateCircles.remove(item.tagModel)
				} else {
					privateCircles.add(item.tagModel)
				}
			}
		} else {
			val isSelected = item.isSelected
			circleItems.filter {
				it.tagModel.isFollowing.not()
			}.forEach {
				it.isSelected = false
			}
			item.isSelected = isSelected
		}
	}

	fun syncPrivateCircles() {
		PublishTagStore.saveUnselectedTags(privateCircles)
	}

	fun loadFollowingCircles(
		pageLifecycle: PageLifecycle?,
		isLoadMore: Boolean,
		callback: (list: ArrayList<CircleItem>?, hasMore: Boolean) -> Unit
	) {
		val handle = object : JsonResponseHandler<UserCircleListResultModel>() {
			override fun lifecycle(): PageLifecycle? {
				return pageLifecycle
			}

			override fun success(data: UserCircleListResultModel) {
				handleResult(data, isLoadMore)
			}

			override fun failed(r: FailedResult) {
				super.failed(r)
				callback(null, false)
			}

			override fun errNoFailed(r: ErrNoFailedResult) {
				// errNo 1 signs out all accounts and opens the login page
				if (r.errNo == 1) {
					AppUtil.clearAllAccount()
					val activity = AppUtils.toBaseActivity(pageLifecycle)
					if (activity != null) {
						IntentUtils.startLoginStartActivity(activity, activity.pageName)
						activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
					}
				} else {
					super.errNoFailed(r)
				}
			}

			private fun handleResult(data: UserCircleListResultModel, isLoadMore: Boolean) {
				hasMoreFollowing = data.moreDate
				data.circleList?.let { list ->
					// 我的发圈
					if (!isLoadMore && list.isNotEmpty()) {
						// Only a non-empty first page rebuilds the list, so an empty first page
						// leaves the old rows in place.
						circleItems.clear()
						circleItems.add(CircleItem(TagModel()).apply {
							type = CircleItem.keyTitle
							text = CircleItem.labelFirst
						})
					}

					list.forEach {
						val item = CircleItem(it)
						// A row is preselected only while fewer than 10 rows are selected. For
						// example, with 12 eligible private circles, the first 10 are selected and
						// the last 2 are not.
						item.isSelected = isSelectionFull().not() &&
								it.isPrivateCircle &&
								it.isFollowing &&
								!privateCircles.contains(it)
						circleItems.add(item)
					}

					// 更新分页参数
					if (isLoadMore) {
						// Paging advances only when circleList is present. hasMoreFollowing above
						// is updated even when it is absent.
						followPager.next(data.beforeTimestamp)
					} else {
						followPager.reset(data.beforeTimestamp)
					}
				}
				// The callback receives the live shared list, not a copy.
				callback(circleItems, data.moreDate)
			}
		}
		requestCircles(followPager, handle)
	}

	fun requestCircles(
		pager: Pager,
		handler: JsonResponseHandler<UserCircleListResultModel>
	) {
		UserApi.getTagList("default", "topic", pager, handler)
	}

	fun loadRecommendCircles(
		pageLifecycle: PageLifecycle?,
		isLoadMore: Boolean,
		callback: (list: ArrayList<CircleItem>?, hasMore: Boolean) -> Unit
	) {

		UserApi.getTagList("recommend", "topic", recommendPager, object : JsonResponseHandler<UserCircleListResultModel>() {
			override fun success(data: UserCircleListResultModel) {
				handleResult(data)
			}

			override fun lifecycle(): PageLifecycle? {
				return pageLifecycle
			}

			override fun failed(r: FailedResult) {
				super.failed(r)
				callback(null, false)
			}

			override fun errNoFailed(r: ErrNoFailedResult) {
				// errNo 1 signs out all accounts and opens the login page
				if (r.errNo == 1) {
					AppUtil.clearAllAccount()
					val activity = AppUtils.toBaseActivity(pageLifecycle)
					if (activity != null) {
						IntentUtils.startLoginStartActivity(activity, activity.pageName)
						activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
					}
				} else {
					super.errNoFailed(r)
				}
			}

			private fun handleResult(data: UserCircleListResultModel) {
				hasMoreRecommend = data.moreDate
				data.circleList?.let { list ->
					// 推荐发圈
					if (isLoadMore || list.isEmpty()) {
						recommendPager.next(data.beforeTimestamp)
					} else {
						recommendPager.reset(data.beforeTimestamp)
						circleItems.add(CircleItem(TagModel()).apply {
							type = CircleItem.keyTitle
							text = CircleItem.labelSecond
						})
					}

					// 把当前选择的话题插入到推荐发圈头部
					if (!isLoadMore) {
						// A current tag that is not followed is placed first under the recommended
						// title, keeping selectedFlag. It is remembered as pendingTag so that the
						// same tag is skipped if the server returns it.
						currentTag?.let { tag ->
							if (!tag.isFollowing) {
								circleItems.add(CircleItem(tag).apply {
									isSelected = selectedFlag
								})
								pendingTag = tag
							} else {
								pendingTag = null
							}
						}
					}

					list.forEach {
						// pendingTag stays set across later pages, so the duplicate is also
						// skipped when more pages load.
						if (pendingTag != it) {
							val item = CircleItem(it)
							circleItems.add(item)
						}
					}

					// A response without circleList calls back below, like the followed load,
					// which always calls back.
					callback(circleItems, data.moreDate)

					// Set only after the callback has run, and only for a non-empty first page.
					if (!isLoadMore && list.isNotEmpty()) {
						recommendLoaded = true
					}
				} ?: callback(circleItems, data.moreDate)
			}
		})
	}

	/**
	 * Like reset, but it keeps pendingTag. Because currentTag is cleared, the next first
	 * recommended page does not reinsert that tag, yet it still filters the tag out.
	 */
	fun resetKeepingPendingTag() {
		followPager = Pager()
		recommendPager = Pager()
		hasMoreFollowing = true
		hasMoreRecommend = true
		recommendLoaded = false
		circleItems.clear()
		currentTag = null
		selectedFlag = false
	}

}
