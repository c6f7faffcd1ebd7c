/*
 * Shows recommended users in a dialog that fills the real display with a transparent background,
 * placed as a popup whose arrow points at a target view's rectangle on screen. Builder.build reads
 * the target's location and size and packs it into the arguments, with the site id, popup side,
 * offsets and page names; onCreate reads them back. onCreateView then places the content and
 * arrow, sets up the RecommendGroupViewHolder, and requests users unless a restored model already
 * has some. Follow toggles change the checkbox at once and undo it on a null result. Follow events
 * from other pages update matching rows. EventBus is registered in onCreateView and unregistered
 * in onDestroyView.
 */
package com.ss.android.evvidex.mine.controller

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RelativeLayout

import com.bytedance.bdtracker.UserFollowStateEvent
import com.bytedance.bdtracker.UserApi
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.model.bean.RecommendUsersResultModel
import com.ss.android.evvidex.common.model.bean.SiteCard
import com.ss.android.evvidex.common.util.AllScreenUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.NotchUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.explore.HeaderUtils
import com.ss.android.evvidex.feed.model.BaseFeedListAdapter
import com.ss.android.evvidex.feed.view.RecommendGroupViewHolder

import de.greenrobot.event.EventBus

import java.io.Serializable

import kotlin.jvm.JvmStatic

import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

class UserRecommendDialogFragment : BaseDialogFragment() {

	companion object {

	}

	/**
	 * Stays Top if no arguments are set; ControlPoint.fromInt also maps unknown ints to Top.
	 */
	private var popupAt: ControlPoint = ControlPoint.Top
	private var verticalDistance: Int = 0
	private var horizontalDistance: Int = 0
	private var siteId: String = ""
	private var isFullScreen :Boolean = false
	private var pageRefer: String = ""
	private var pageName: String = ""
	/**
	 * The popup content and the arrow start this many dp left of the target's center, and the
	 * arrow overlaps the content edge by the same amount through negative margins.
	 */
	private val arrowMarginDp: Int = 6
	private var recommendGroupViewHolder: RecommendGroupViewHolder? = null
	private var recommendUsersResultModel: RecommendUsersResultModel? = null
	// 目标View相对于窗的矩形
	private var targetRect: Rect = Rect()

	override fun getPageName(): String = pageName
	override fun getPageRefer(): String = pageRefer

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Every key here is written by Builder.build; a fragment with no arguments keeps the field
		// defaults.
		arguments?.let {
			siteId = it.getString("siteId")
			targetRect = it.getParcelable("targetRect")
			popupAt = ControlPoint.fromInt(it.getInt("popupAt"))
			horizontalDistance = it.getInt("horizontalDistance")
			verticalDistance = it.getInt("verticalDistance")
			pageRefer = it.getString("pageRefer")
			pageName = it.getString("pageName")
			// onSaveInstanceState stores the model in the arguments Bundle, not in outState, so it
			// can only be there after a recreation.
			if (savedInstanceState != null) {//意外销毁会恢复
				recommendUsersResultModel = it.getSerializable("siteRecommendModel") as RecommendUsersResultModel?
			}
			isFullScreen = it.getBoolean("is_full_screen")
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// The model is saved only when both the model and the adapter exist; the adapter's current
		// rows replace the model's list, so follow changes survive recreation.
		arguments?.let { bundle ->
			recommendUsersResultModel?.let { model ->
				recommendGroupViewHolder?.mAdapter?.let { adapter ->
					adapter.items?.let {
						// With no rows nothing is written, and any model saved earlier stays in
						// the arguments.
						if (it.isEmpty()) return@onSaveInstanceState
						model.recommendUserModelList = ArrayList(it)
						bundle.putSerializable("siteRecommendModel", model)
					}
				}
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_user_recommend, container,
			false)
		applyPopupLayout(view)
		setupViewHolder(view)
		// A restored model with users skips the request; setupViewHolder has already shown it.
		if (recommendUsersResultModel?.recommendUserModelList == null || recommendUsersResultModel?.recommendUserModelList?.isEmpty() == true) {
			loadRecommendUsers()
		}
		// Registration happens after the views and view holder exist, so onEventMainThread can
		// reach the adapter.
		EventBus.getDefault().register(this)
		return view
	}

	override fun onStart() {
		super.onStart()
		// The window takes the real display size, status and navigation bars included. This is the
		// same size applyPopupLayout uses, so targetRect's screen coordinates line up with the
		// root layout.
		dialog.window?.apply {
			val manager = EvviDexApplication.instance().getSystemService(Context.WINDOW_SERVICE) as WindowManager
			val point = Point()
			manager.defaultDisplay.getRealSize(point)
			val dialogWidth = point.x
			val dialogHeight = point.y
			setLayout(dialogWidth, dialogHeight)
			setBackgroundDrawable(ColorDrawable(0))
		}
	}

	/**
	 * Rows are matched by site_id == event.userId, and only the first match changes. The header
	 * count offsets the position: with one header and a match at index 2, notifyItemChanged(3).
	 */
	fun onEventMainThread(event: UserFollowStateEvent) {
		recommendGroupViewHolder?.mAdapter?.let { adapter ->
			if (event.pageName == pageName) {
				return
			}
			adapter.items?.withIndex()?.find { it.value?.site_id == event.userId }?.apply {
				this.value?.is_following = event.followState
				adapter.notifyItemChanged(adapter.headerViewCount + this.index)
			}
		}
	}

	/**
	 * Requests page 1 of recommendations for siteId; responses are tied to this fragment through
	 * lifecycle().
	 */
	private fun loadRecommendUsers() {
		showLoading()
		UserApi.getSiteRecommendUsers(siteId, 1, object : JsonResponseHandler<RecommendUsersResultModel>() {
			override fun success(data: RecommendUsersResultModel) {
				onRecommendUsersLoaded(data)
			}

			override fun lifecycle(): PageLifecycle? = this@UserRecommendDialogFragment

			override fun failed(r: FailedResult) {
				super.failed(r)
				showNoConnect()
			}

			fun onRecommendUsersLoaded(data: RecommendUsersResultModel) {
				// A response that arrives after the fragment has left its activity is dropped.
				activity ?: let {
					return
				}
				data.let {
					// An empty list shows the no-content state and does not store the model, so
					// onCreateView or reload will request again.
					if (it.recommendUserModelList.isNotEmpty()) {
						loadingFinished()
						recommendUsersResultModel = data
						recommendGroupViewHolder?.mAdapter?.setItems(data.recommendUserModelList)
						recommendGroupViewHolder?.mAdapter?.notifyDataSetChanged()
					} else {
						showNoContent()
					}
				}
			}
		})
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState)
		// The title feature must be requested before the dialog's content is set, which is why it
		// happens right after creation.
		dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
		return dialog
	}

	/**
	 * 1. 应用layout
	 * 上下文 [popupAt]
	 * 2. 监听
	 * 3. 遮罩 [targetRect]
	 *    用于centerY 分上下弹出
	 * 4. 尖角位置 len:[horizontalDistance]
	 * 5. 偏y距离 用于 推荐View与 尖角位置的距离 [verticalDistance]
	 */
	private fun applyPopupLayout(view: View) {
		val rootView = view as RelativeLayout
		// Any touch that reaches the root, outside the content, dismisses the popup. The content's
		// EmptyClickListener makes it clickable, so touches inside stop there.
		rootView.setOnTouchListener { v, event ->
			dismissAllowingStateLoss()
			true // 当前事件完成拦截
		}


		// Horizontal center of the target, the anchor for both the content's and the arrow's start
		// margins.
		val centerX = (targetRect.left + targetRect.right) / 2
		val manager = EvviDexApplication.instance().getSystemService(Context.WINDOW_SERVICE) as WindowManager

		val point = Point()
		manager.defaultDisplay.getRealSize(point)
		val dialogWidth = point.x

		val dialogHeight = point.y
		rootView.findViewById<View>(R.id.user_recommend_content_view)?.apply content@{
			this.setOnClickListener(EmptyClickListener)
			rootView.findViewById<View>(R.id.v_trigon)?.apply trigon@{
				when (popupAt) {
					// Only the content is moved here; the arrow keeps its layout XML params.
					// Example: centerX 540, horizontalDistance 0, 6dp at density 3 = 18px gives
					// marginStart 522.
					ControlPoint.Top -> {//尖角在上  下弹
						val lp = this@content.layoutParams as RelativeLayout.LayoutParams
						lp.addRule(RelativeLayout.ALIGN_PARENT_START)
						lp.marginStart = (centerX + horizontalDistance - UIUtils.dip2Px(this@UserRecommendDialogFragment.context, arrowMarginDp.toFloat()).toFloat()).toInt()
						this@content.layoutParams = lp
					}
					ControlPoint.Bottom -> {
						val lp = this@content.layoutParams as RelativeLayout.LayoutParams
						val tringonLp = this@trigon.layoutParams as RelativeLayout.LayoutParams
						// Targets in the lower half of the screen get the popup above them.
						// Example: height 2400, bottom 1500 > 1200; with top 1400,
						// verticalDistance 0 and 18px, bottomMargin = 2400 - 1382 = 1018, plus the
						// status bar height when not full screen.
						if (targetRect.bottom > dialogHeight/2) {//尖角在下，上弹，RecWindow距离底部dialogHeight - targetRect.top + verticalDistance
							lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
							lp.bottomMargin = (dialogHeight - (targetRect.top - verticalDistance - UIUtils.dip2Px(this@UserRecommendDialogFragment.context,
								arrowMarginDp.toFloat()).toFloat()) + if (!isFullScreen) UIUtils.getStatusBarHeight(this@content.context)
							else 0).toInt()
							// The arrow hangs 6dp below the content's bottom edge, and rotating it
							// 180 degrees makes it point down at the target.
							tringonLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.user_recommend_content_view)
							tringonLp.bottomMargin = -HeaderUtils.dp2px(this@UserRecommendDialogFragment.context, arrowMarginDp.toFloat())
							this@trigon.rotation = 180f
						} else {//尖角在上，下弹
							// Example: bottom 600, verticalDistance 0, 18px gives 618. Subtract
							// the status bar height (say 72, giving 546) unless full screen; an
							// all-screen device with a notch subtracts it even when full screen.
							lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
							lp.topMargin = (targetRect.bottom + verticalDistance + //考虑部分暂屏手机伸出底部
								UIUtils.dip2Px(this@UserRecommendDialogFragment.context, arrowMarginDp.toFloat()).toFloat() - if (!isFullScreen || (AllScreenUtils.isAllScreenDevice(EvviDexApplication.instance()) && NotchUtils.hasNotch(EvviDexApplication.instance())))
								UIUtils.getStatusBarHeight(this@content.context).toFloat()
							else 0f).toInt()
							tringonLp.addRule(RelativeLayout.ALIGN_TOP, R.id.user_recommend_content_view)
							// The arrow sits 6dp above the content's top edge and keeps its
							// unrotated orientation.
							tringonLp.topMargin = -HeaderUtils.dp2px(this@UserRecommendDialogFragment.context, arrowMarginDp.toFloat())
						}
						// Same start-margin formula as the Top case, applied to the arrow for both
						// Bottom directions.
						tringonLp.marginStart = centerX + horizontalDistance - HeaderUtils.dp2px(this@UserRecommendDialogFragment.context, arrowMarginDp.toFloat())
						this@trigon.layoutParams = tringonLp
						this@content.layoutParams = lp
					}
					else -> {

					}
				}
			}
		}
	}

	override fun reload() {
		super.reload()
		loadRecommendUsers()
	}

	private fun setupViewHolder(view: View) {
		val loadingView = view.findViewById<View>(R.id.loading_view)
		// The loading view must be set before loadRecommendUsers, because showLoading and the
		// other state calls act on it.
		setLoadView(loadingView)

		// 初始化头部推荐
		recommendGroupViewHolder = RecommendGroupViewHolder(view, this)
		recommendGroupViewHolder?.mAdapter?.pageLifecycle = this

		recommendGroupViewHolder?.mReasonTextView?.apply{
			text = view.context.resources.getString(R.string.possible_interest_persons)
		}

		// Opens the full recommendation list for the same siteId and page.
		recommendGroupViewHolder?.viewMoreAction = Action0 {
			activity?.let {
				IntentUtils.startRecommendUsersActivity(it, pageName, RecommendPhotographersFragment.recommendSiteType, siteId)
			}
		}
		recommendGroupViewHolder?.mAdapter?.itemClickAction = Action1 { onItemClick(it) }
		recommendGroupViewHolder?.followGroupUserClickAction = Action2 { entity, box ->
			onFollowClick(entity, box)
		}

		// Shows a model restored in onCreate without waiting for a request.
		if (recommendUsersResultModel is RecommendUsersResultModel) {
			if (!recommendUsersResultModel?.recommendUserModelList.isNullOrEmpty()) {
				recommendGroupViewHolder?.mAdapter?.setItems(recommendUsersResultModel!!.recommendUserModelList)
				recommendGroupViewHolder?.mAdapter?.notifyDataSetChanged()
			}
		}



	}
	private fun onItemClick(it: SiteCard) {
		BaseFeedListAdapter.openUserOrGroup(activity, this@UserRecommendDialogFragment, it.site_id, it.isGroup)
	}

	private fun onFollowClick(entity: SiteEntity, box: CheckBox) {
		this.toggleFollow(entity,box)
	}
	/**
	 * The checkbox has already toggled when this runs. Without login, the login screen opens and
	 * the box goes back to the entity's state. With login, the entity and the label change at
	 * once.
	 */
	private fun toggleFollow(entity: SiteEntity, box: CheckBox) {
		if (!AccountManager.instance().isLogin) {
			IntentUtils.startLoginStartActivity(activity, pageName)
			activity?.let { it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop) }
			box.isChecked = entity.is_following
		} else {
			entity.is_following = box.isChecked
			val isChecked = box.isChecked
			box.text = Utils.getFollowText(entity.is_following, entity.is_follower)

			UserApi.followFromLifecycle(this, isChecked, entity.site_id, pageName, pageRefer) {
				// A null result undoes the change on the entity, the box and the label. Any other
				// result shows a toast and posts update events, with this page's name so this
				// dialog ignores its own.
				if (it == null) {
					entity.is_following = !isChecked
					box.isChecked = !isChecked
					box.text = Utils.getFollowText(entity.is_following, entity.is_follower)
				} else {
					ToastUtils.showCenter(it.isShowPoint())
					EventBus.getDefault().post(UserSiteUpdateEvent())
					EventBus.getDefault().post(UserFollowStateEvent(isChecked,entity.site_id,pageName))
				}
			}
			// Logged right after the request is sent, with the new state, whatever the server
			// later returns.
			LogFacade.follow(entity.site_id, if (entity.is_following) "Y" else "N", "popup_rem", pageName, pageRefer)
		}
	}


	override fun onDestroyView() {
		// Unregistering pairs with the registration in onCreateView, and pending more-user
		// requests are cancelled before the view is torn down.
		EventBus.getDefault().unregister(this)
		recommendGroupViewHolder?.cancelRequestMoreUser();
		super.onDestroyView()
	}

	/**
	 * ord is the int stored under "popupAt" in the arguments; fromInt maps any value other than 1
	 * or 2 to Top.
	 */
	enum class ControlPoint(val ord: Int): Serializable {
		Top(1),
		Bottom(2);

		companion object {
			@JvmStatic
			fun fromInt(value: Int): ControlPoint {
				return when (value) {
					Top.ord -> Top
					Bottom.ord -> Bottom
					else -> Top
				}
			}
		}
	}

	/**
	 * Holds the target view until build. Its position and size are read only when build runs.
	 */
	class Builder(siteId: String,
	              target: View,   //View载体
	              popupAt: ControlPoint = ControlPoint.Top, //& 尖角朝上 popupAt == 1 ; popupAt != 1 尖角朝下
	              horizontalDistance: Int = 0,
	              verticalDistance: Int = 0,
	              private val pageRefer: String, private val pageName: String, private val isFullScreen: Boolean) {
		//记录 popupAt  & 横向纵向 整体偏移量

		private val siteId: String
		private val popupAt: ControlPoint
		private val horizontalDistance: Int
		private val verticalDistance: Int
		private val target: View
		init {
			this.siteId = siteId
			this.popupAt = popupAt
			this.horizontalDistance = horizontalDistance
			this.verticalDistance = verticalDistance
			this.target = target
		}

		/**
		 * Uses the target's screen location and measured size at the moment of the call, so an
		 * unmeasured target gives a zero-size rect at its position.
		 */
		fun build(): UserRecommendDialogFragment {
			val absLocation = IntArray(2)
			//识别View的绝对位置
			target.getLocationOnScreen(absLocation)


			//根据目标的测量宽高绘制targetRect
			val targetRect = Rect(absLocation[0], absLocation[1], absLocation[0] + target.measuredWidth,
				absLocation[1] + target.measuredHeight)

			val userRecommendDialogFragment = UserRecommendDialogFragment()
			val args = Bundle().apply {
				putBoolean("is_full_screen", isFullScreen)
				putString("siteId", siteId)
				putParcelable("targetRect", targetRect)
				putInt("popupAt", popupAt.ord)
				putInt("horizontalDistance", horizontalDistance)
				putInt("verticalDistance", verticalDistance)
				putString("pageRefer",pageRefer)
				putString("pageName",pageName)
			}
			userRecommendDialogFragment.arguments = args
			return userRecommendDialogFragment
		}
	}

}
