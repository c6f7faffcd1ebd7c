/*
 * Shows a vertical, paged list of authors for a tag or, when the equipment flag is set, for a
 * piece of equipment, with a follow checkbox and a medal mark on each row. The arguments read in
 * onCreate decide which TagApi call fetchData makes, the page name and the follow-log label, so
 * newInstance must receive a bundle from buildArguments before the fragment is created. A follow
 * tap updates the row at once, calls UserApi, and on success posts UserFollowStateEvent, which
 * this fragment's own subscriber also receives to sync matching rows. The EventBus registration
 * lives from onViewCreated to onDestroyView, and a TagFollowEvent for the same tag reloads the
 * list.
 */
package com.ss.android.evvidex.detail.controller

import com.chad.library.adapter.base.BaseViewHolder
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.TagApi
import com.bytedance.bdtracker.TagFollowEvent
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.UserFollowStateEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.entity.TagHotAuthorEntity
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.fragment.PageNameUtils
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.HeaderScrollHelper
import com.ss.android.evvidex.detail.model.FollowSiteAdapter
import com.ss.android.evvidex.medal.controller.CameraMedalActivity
import com.ss.android.evvidex.mine.controller.BaseRecyclerListFragment
import de.greenrobot.event.EventBus
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.IResult

@PageName("tab_tag_user")
class TagHotAuthorsFragment : BaseRecyclerListFragment<Any, BaseViewHolder, FollowSiteAdapter>(), View.OnClickListener, HeaderScrollHelper.ScrollableContainer {
    /**
     * Stays null when no arguments were given; pageId then reports an empty string.
     */
    private var tagId: String? = null
    private var tagName: String? = null
    /**
     * When true, fetchData uses the equipment endpoint, the page name becomes "tab_equip_user",
     * follow logs use "rem", and isLogEnabled turns false.
     */
    private var isEquipment = false
    /**
     * Only the value "common" gives "tab_tag_user" in getPageName; any other value gives
     * "tab_topic_user".
     */
    private var tagType: String = ""

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return createLinearLayoutManager()
    }

    override fun createAdapter(): FollowSiteAdapter {
        return createFollowSiteAdapter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_base_recycler_list
    }

    override fun initViews(view: View) {
        super.initViews(view)
        // The RecyclerView's own size does not depend on its contents, so item changes need not
        // trigger a full layout pass.
        recyclerView.setHasFixedSize(true)
    }

    fun createFollowSiteAdapter(): FollowSiteAdapter {
        val adapter = FollowSiteAdapter(this)
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.follow_set -> onFollowClicked(view, i)
                R.id.iv_user_medal_mark -> {
                    // A null item or a missing site_id ends the click without opening the medal
                    // screen.
                    val item = ((this@TagHotAuthorsFragment.mAdapter).getItem(i) as SiteEntity?)
                        ?: return@OnItemChildClickListener
                    val siteId = item.site_id ?: return@OnItemChildClickListener
                    activity?.let {
                        startActivity(CameraMedalActivity.createIntent(it, this, siteId))
                    }
                }
            }
        }
        // A row tap opens that author's user page, passing this page's name as the source, then
        // swaps in the transition animations.
        adapter.setOnItemClickListener { _, _, i ->
            val item = this@TagHotAuthorsFragment.mAdapter.getItem(i) as SiteEntity?
                ?: return@setOnItemClickListener
            activity?.run {
                IntentUtils.startUserPageActivity(this, item.site_id, pageName)
                overridePendingTransition(
                    getCompatInAnimResId(false),
                    R.anim.in_from_left
                )
            }
        }
        return adapter
    }

    /**
     * Only CheckBox views are handled. A logged-out user gets the toggle reverted and is sent to
     * login, so no request is made.
     */
    private fun onFollowClicked(view: View, i: Int) {
        if (view is CheckBox) {
            val isLogin = AccountManager.instance().isLogin
            if (!isLogin) {
                // Undo the toggle and ask the user to log in first
                val userChecked = view.isChecked
                view.isChecked = !userChecked
                IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
                activity!!.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                return
            }
            val item = (mAdapter.getItem(i) as SiteEntity?) ?: return
            val userChecked = view.isChecked
            // The item and label are updated before the request so the checkbox responds at once.
            // A null model means the request failed, and the item, the checkbox and its text are
            // flipped back.
            item.is_following = userChecked
            view.setText(Utils.getFollowText(item.is_following, item.is_follower))
            // The follow flag is read from the checkbox after the tap, e.g. unchecked turning to
            // checked sends true.
            UserApi.followFromFragment(
                this@TagHotAuthorsFragment,
                view.isChecked,
                item.site_id,
                pageName
            ) { model ->
                if (model == null) {
                    view.isChecked = !view.isChecked
                    item.is_following = view.isChecked
                    view.setText(Utils.getFollowText(view.isChecked, item.is_follower))
                } else {
                    ToastUtils.showCenter(model.isShowPoint())
                    EventBus.getDefault().post(UserSiteUpdateEvent())
                    // This event also reaches this fragment's own UserFollowStateEvent handler,
                    // where the row already matches and no refresh happens.
                    EventBus.getDefault().post(UserFollowStateEvent(view.isChecked, item.site_id, pageName))
                }
            }
            // The log is written as soon as the request starts, with the state from the tap, so it
            // is recorded even if the request later fails.
            if (!isEquipment) {
                LogFacade.follow(
                    item.site_id,
                    if (view.isChecked) "Y" else "N",
                    "",
                    pageName,
                    pageRefer
                )
            } else {
                LogFacade.follow(
                    item.site_id,
                    if (view.isChecked) "Y" else "N",
                    "rem",
                    pageName,
                    pageRefer
                )
            }
        }
    }

    fun createLinearLayoutManager(): LinearLayoutManager {
        val manager = LinearLayoutManager(activity)
        manager.orientation = RecyclerView.VERTICAL
        return manager
    }

    override fun reLoad(topPostId: String, position: String) {}

    override fun fetchData(pager: Pager, isRefresh: Boolean) {
        // Asks for the page after pager.page, e.g. pager.page 0 requests page 1.
        val page = pager.page + 1
        val handler: JsonResponseHandler<TagHotAuthorEntity> = object : JsonResponseHandler<TagHotAuthorEntity>() {
            override fun success(response: TagHotAuthorEntity) {
                // Only the author_list of the response is handed to the base list handling.
                handleSuccess(isRefresh, 0, response.author_list)
            }

            override fun errNoFailed(failure: ErrNoFailedResult) {
                showMessageDialog(failure.errNo, failure.errMsg)
            }

            // Hands this fragment to the request as its PageLifecycle.
            override fun lifecycle(): PageLifecycle? {
                return this@TagHotAuthorsFragment
            }

            // Whatever the outcome, the final result is passed to handleResult.
            override fun end(result: IResult) {
                handleResult(result)
            }
        }
        if (!isEquipment) {
            TagApi.getTagHotAuthors(page, tagId, tagName, handler)
        } else {
            // tagId is force-unwrapped here, so equipment arguments must include tag_id or this
            // throws.
            TagApi.getEquipAuthors(page, tagId!!, handler)
        }
    }

    override val isLogEnabled: Boolean
        get() = !isEquipment

    override val pageId: String
        get() = tagId ?: ""

    /**
     * The checks run in order: the equipment flag wins over the host activity, and the host
     * activity wins over tagType.
     */
    override fun getPageName(): String {
        return if (isEquipment) {
            "tab_equip_user"
        } else if (activity is CircleHotAuthorsActivity) {
            PageNameUtils.getName(CircleHotAuthorsActivity::class.java)
        } else if ("common" == tagType) {
            "tab_tag_user"
        } else {
            "tab_topic_user"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mArgument = arguments
        if (mArgument != null) {
            tagId = mArgument.getString("tag_id")
            tagName = mArgument.getString("tag_name")
            isEquipment = mArgument.getBoolean("equipment", false)
            // The "common" default applies when tag_type is absent or null.
            tagType = mArgument.getString("tag_type", "common")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here and unregistering in onDestroyView keeps one registration per view,
        // even when the view is rebuilt.
        EventBus.getDefault().register(this)
        firstLoad()
    }

    override fun firstLoad() {
        loadData(false)
    }

    /**
     * Reloads from the first page, but only after the first fetch has finished and only when the
     * event's tagId, as a string, equals this tag's id.
     */
    fun onEventMainThread(event: TagFollowEvent) {
        if (!isDataFetched) return
        if (TextUtils.isEmpty(tagId)) return
        if (event.tagModel.tagId.toString() == tagId) {
            firstLoad()
        }
    }

    /**
     * Rows whose site_id matches and whose state differs take the new state. For example, if an
     * event marks user A as followed and A's row is unfollowed, the row is updated and one
     * notifyDataSetChanged follows. With no differing row, nothing is redrawn.
     */
    fun onEventMainThread(event: UserFollowStateEvent) {
        var finded = false
        for (user in mAdapter.data.filterIsInstance<SiteEntity>()) {
            if (user.site_id == event.userId && user.is_following != event.followState) {
                user.is_following = event.followState
                finded = true
            }
        }
        if (finded) {
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun getScrollableView(): View? {
        return recyclerView
    }

    override fun resumeActiveMemoryByBase(): Boolean {
        // Returns false only when nested inside a BaseTagPageFragment.
        return if (parentFragment is BaseTagPageFragment) false else true
    }

    companion object {
        fun newInstance(arguments: Bundle?): TagHotAuthorsFragment {
            val fragment = TagHotAuthorsFragment()
            fragment.arguments = arguments
            return fragment
        }

        /**
         * The tag_id, tag_name, tag_type and equipment keys written here are the ones onCreate
         * reads back.
         */
        fun buildArguments(
            tagId: String,
            tagName: String,
            refer: String,
            tagType: String,
            isEquipment: Boolean
        ): Bundle {
            val bundle = Bundle()
            bundle.putString("referer", refer)
            bundle.putString("tag_id", tagId)
            bundle.putString("tag_name", tagName)
            bundle.putString("tag_type", tagType)
            bundle.putBoolean("equipment", isEquipment)
            return bundle
        }
    }
}
