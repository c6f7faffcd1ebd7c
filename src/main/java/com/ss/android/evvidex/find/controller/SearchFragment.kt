/*
 * A search screen that first shows a recommendation view and a list of events loaded once the view
 * is ready, with a tabbed ViewPager of search results kept hidden until a search runs. A search
 * can start from the right-hand button, from the search or enter key, or from switching tabs. Each
 * of these goes through doSearch, which hands the keyword to the current page's fragment and posts
 * MSG_SHOW_RESULT to the WeakHandler. handleMsg then reveals the result panel, and a back press
 * hides it again. Views are looked up in onCreateView before onViewCreated wires them, and
 * logHelper is created in onViewCreated before onResume uses it. Stay time is tracked through
 * startTime, which markStartTime and logStayPage restart.
 */
package com.ss.android.evvidex.find.controller

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.bytedance.bdtracker.UserFollowStateEvent
import com.bytedance.bdtracker.EventApi
import com.bytedance.bdtracker.MainTabHelper
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.applog.SearchFragmentLogHelper
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.view.tablayout.TabLayoutViewTest
import com.ss.android.evvidex.detail.controller.EventPageActivity
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.find.model.EventResultModel
import com.ss.android.evvidex.find.model.SearchResultPagerAdapter
import com.ss.android.evvidex.find.view.SearchRecommendView
import com.ss.android.evvidex.setting.controller.UserPagerActivity

import de.greenrobot.event.EventBus

import kotlin.jvm.JvmStatic

import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1

/**
 * SearchFragment
 * 搜索页：初始状态展示推荐搜索内容和最近的活动列表。
 * 点击搜索输入框，弹出键盘；点击右边取消，退出搜索页面。
 * 输入内容后点击搜索按钮，在当前选中的tab下展示相应的搜索结果。
 */
@PageName("page_search")
class SearchFragment() : BackHandledFragment(), WeakHandler.IHandler {

    /**
     * Message codes that handleMsg tells apart; hideInputWhat is the public way to read the code
     * that hides the keyboard.
     */
    companion object {

        private var MSG_SHOW_RESULT = 1003
        private var MSG_FOCUS_INPUT = 1005
        private var MSG_HIDE_INPUT = 1006

        @JvmStatic
        fun newInstance(pageRefer: PageRefer): SearchFragment {
            var fragment = SearchFragment()
            var bundle = Bundle()
            bundle.putString("referer", pageRefer.getPageRefer())
            fragment.arguments = bundle
            return fragment
        }

        val hideInputWhat: Int
            get() = MSG_HIDE_INPUT
    }

    private var inputMethodManager: InputMethodManager? = null

    private var inAnimation: Animation? = null
    private var outAnimation: Animation? = null

    private var searchEditText: EditText? = null
    private var cancelView: TextView? = null
    private var recommendView: SearchRecommendView? = null
    private var searchResultView: View? = null
    private var pagerAdapter: SearchResultPagerAdapter? = null

    private var tabLayout: TabLayoutViewTest? = null
    private var viewPager: ViewPager? = null
    private var logHelper: SearchFragmentLogHelper? = null

    private var startTime: Long = 0
    private var searchKeyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The input method manager is taken from the application object, not from the activity.
        inputMethodManager = EvviDexApplication.instance().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inAnimation = AnimationUtils.loadAnimation(activity, R.anim.in_stop_top_alpha_scale)
        outAnimation = AnimationUtils.loadAnimation(activity, R.anim.out_stop_top_alpha_scale)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The base class builds the content view, and the fields are looked up only when it
        // returns one.
        var contentView: View? = super.onCreateView(inflater, container, savedInstanceState)
        if (contentView != null) {
            initViews(contentView)
        }

        // Registered here and unregistered in onDestroyView, so follow events reach
        // onEventMainThread only while the view exists.
        EventBus.getDefault().register(this)

        return contentView
    }

    override fun onResume() {
        super.onResume()
        // logHelper is created in onViewCreated, which runs before the first onResume.
        logHelper!!.onResume()
        // Restarts the stay timer each time the page comes back to the foreground.
        markStartTime()
    }

    override fun onPause() {
        super.onPause()
        logHelper!!.onPause()
        StayPageLogHelper.stayPageFragment(this, mStartTime, mReferer)
    }

    private fun initViews(contentView: View) {
        setLoadView(contentView.findViewById(R.id.loading_view))
        cancelView = contentView.findViewById(R.id.tv_search_cancel) as TextView
        searchEditText = contentView.findViewById(R.id.search_input_view) as EditText
        searchEditText!!.requestFocus()
        bindSearchTextWatcher()
        recommendView = contentView.findViewById(R.id.search_recommend_view) as SearchRecommendView
        searchResultView = contentView.findViewById(R.id.search_result_view)

        tabLayout = contentView.findViewById(R.id.search_tablayout) as TabLayoutViewTest
        viewPager = contentView.findViewById(R.id.search_viewpager) as ViewPager
        // Keeps one page on each side of the current tab alive.
        viewPager!!.offscreenPageLimit = 1
    }

    private fun bindSearchTextWatcher() {
        searchEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The button reads cancel when the box is empty or still holds the last searched
            // keyword, and search otherwise. For example, after searching "cat" the text "cat"
            // gives cancel, while "cats" gives search.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s) || s.toString() == searchKeyword) {
                    cancelView!!.setText(R.string.text_cancel)
                } else {
                    cancelView!!.setText(R.string.text_search)
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each recommendation click opens a detail page with the same transition and then calls
        // logStayPage, which also restarts the timer.
        recommendView!!.tagClickAction = object : Action1<String> {
            override fun action(tagId: String) {
                val referer = pageName
                val intent = TagPageActivity.createIntent(referer, tagId, pageName)
                intent.setClass(activity, TagPageActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
                logStayPage()
            }
        }
        recommendView!!.eventClickAction = object : Action1<String> {
            override fun action(eventId: String) {
                val referer = pageName
                val intent = EventPageActivity.createIntent(referer, eventId, "")
                intent.setClass(activity, EventPageActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
                logStayPage()
            }
        }
        recommendView!!.userClickAction = Action1 { user ->
            if (activity != null) {
                var intent = UserPagerActivity.newIntent(activity!!, user.site_id, this.pageName, "")
                startActivity(intent)
                activity!!.overridePendingTransition(this.getCompatInAnimResId(false), R.anim.out_from_stop)
                this.logStayPage()
            }
        }
        // The recommend view receives this fragment twice, along with the page name, the refer and
        // the shared handler.
        recommendView!!.bind(activity, this, this, pageName, pageRefer, handler)

        // The action is chosen by comparing the label with the string resources. Cancel hides the
        // keyboard and passes back to the activity, while search runs doSearch on the current tab.
        cancelView!!.noDoubleClick({ v ->
            if (cancelView!!.text.toString() == cancelView!!.context.resources.getString(R.string.text_cancel)) {
                if (activity != null) {
                    if (activity!!.currentFocus != null) {
                        val token = activity!!.currentFocus!!.windowToken
                        if (token != null) {
                            inputMethodManager?.hideSoftInputFromWindow(token,
                                    InputMethodManager.HIDE_NOT_ALWAYS)
                        }
                    }

                }

                if (activity != null) {
                    activity!!.onBackPressed()
                }
            } else if (cancelView!!.text.toString() == cancelView!!.context.resources.getString(R.string.text_search)) {
                doSearch(viewPager!!.currentItem)
            }
        })

        // The hint shows the default words only when some are set, and doSearch falls back to
        // those same words.
        if (AppSettingManager.getSearchDefaultWords().length != 0) {
            searchEditText!!.setHint(AppSettingManager.getSearchDefaultWords())
        }
        // Tapping the box posts MSG_FOCUS_INPUT, which restores focus and the keyboard after
        // MSG_HIDE_INPUT made the box unfocusable.
        searchEditText!!.noDoubleClick({ v ->
            handler.sendEmptyMessage(MSG_FOCUS_INPUT)
        })
        searchEditText!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only ACTION_UP searches, so one key press runs one search. The listener returns
                // false, so the EditText still handles the key itself.
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        doSearch(viewPager!!.currentItem)
                    }
                }
                return false
            }
        })


        // The adapter is created only after the views exist, and the log helper is built from it.
        pagerAdapter = SearchResultPagerAdapter(childFragmentManager, this)
        logHelper = SearchFragmentLogHelper(pagerAdapter!!)
        // After this listener is added, every page selection runs a search on the newly selected
        // page.
        viewPager!!.addOnPageChangeListener(pageChangeListener)
        viewPager!!.adapter = pagerAdapter
        tabLayout!!.setupWithViewPager(viewPager!!)
        // Tab titles go to both the adapter and the tab layout, with index 0 selected.
        var tabList = MainTabHelper.createDefaultTabModels()
        pagerAdapter!!.setTabList(tabList)
        tabLayout!!.setTitleList(tabList, 0)
        tabLayout!!.setTabSelectedListener()

        firstLoad()
    }

    override fun firstLoad() {
        loadEventList()
    }

    /**
     * With empty input and no default words, nothing happens. With empty input and default words
     * "x", the box is set to "x" and "x" is searched. MSG_SHOW_RESULT is posted before the page
     * fragment is checked. The keyword, label, keyboard and log are updated only when a fragment
     * exists at pageIndex.
     */
    private fun doSearch(pageIndex: Int) {
        var input = searchEditText!!.text.toString()
        if (TextUtils.isEmpty(input) && AppSettingManager.getSearchDefaultWords().length == 0)
            return

        // 输入为空时使用默认搜索词
        if (TextUtils.isEmpty(input) && AppSettingManager.getSearchDefaultWords().length != 0) {
            input = AppSettingManager.getSearchDefaultWords()
            // setText fires afterTextChanged before searchKeyword is updated, so the label turns
            // to search until it is reset to cancel a few lines down.
            searchEditText!!.setText(input, TextView.BufferType.NORMAL)
        }

        handler.sendEmptyMessage(MSG_SHOW_RESULT)
        // Each result fragment type takes the keyword through its own member, and a type not
        // listed here gets nothing.
        val fragment = pagerAdapter!!.getFragment(pageIndex)
        if (fragment != null) {
            searchKeyword = input
            cancelView!!.setText(R.string.text_cancel)
            if (fragment is SearchAllListFragment) {
                fragment.searchKey = input
            }
            if (fragment is SearchImageListFragment) {
                fragment.setSearchKey(input)
            }
            if (fragment is SearchCourseListFragment) {
                fragment.setSearchKey(input)
            }
            if (fragment is SearchUserListFragment) {
                fragment.searchKey = input
            }
            if (fragment is SearchTagListFragment) {
                fragment.setSearchKey(input)
            }

            // The keyboard is hidden using the token of whatever view currently has focus.
            inputMethodManager?.hideSoftInputFromWindow(activity?.currentFocus?.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS)

            LogFacade.searchAction(AccountManager.getUserId(), input)
        }
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // Switching tabs reruns the search for the new tab with the current text, or returns early
        // when there is nothing to search.
        override fun onPageSelected(position: Int) {
            doSearch(position)
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * Shows or hides the whole root view along with the menu visibility set by the host.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (view != null) {
            view!!.visibility = if (menuVisible) View.VISIBLE else View.GONE
        }
    }

    private fun loadEventList() {
        // Requests page 1 with 10 items. The lifecycle ties the request to this fragment, begin
        // and end show and clear loading, and success fills the recommend view. A plain failure
        // shows the error state, while an error number opens a message dialog.
        EventApi.getEvents(1, 10, object : JsonResponseHandler<EventResultModel>() {

            override fun lifecycle(): PageLifecycle? {
                return this@SearchFragment
            }

            override fun begin() {
                showLoading()
            }

            override fun success(response: EventResultModel) {
                recommendView!!.showEvents(response)
            }

            override fun failed(failedResult: FailedResult) {
                showError()
            }

            override fun errNoFailed(errNoFailedResult: ErrNoFailedResult) {
                showMessageDialog(errNoFailedResult.errNo, errNoFailedResult.errMsg)
            }

            override fun end(result: IResult) {
                loadingFinished()
            }

        })
    }

    /**
     * Runs on the main looper. MSG_SHOW_RESULT reveals the result panel with the in animation only
     * the first time and logs the stay time up to then, but activates logHelper on every search.
     * MSG_FOCUS_INPUT acts only when the box is not focused. MSG_HIDE_INPUT makes the box
     * unfocusable and hides the keyboard.
     */
    override fun handleMsg(msg: Message) {
        if (msg.what == MSG_SHOW_RESULT) {
            if (searchResultView!!.visibility != View.VISIBLE) {
                searchResultView!!.visibility = View.VISIBLE
                searchResultView!!.startAnimation(inAnimation)
                logStayPage()
            }
            logHelper!!.active()
        } else if (msg.what == MSG_FOCUS_INPUT) {
            if (!searchEditText!!.isFocused) {
                searchEditText!!.isFocusable = true
                searchEditText!!.isFocusableInTouchMode = true
                searchEditText!!.requestFocus()
                inputMethodManager!!.showSoftInput(searchEditText, 0)
            }
        } else if (msg.what == MSG_HIDE_INPUT) {
            searchEditText!!.isFocusable = false
            searchEditText!!.isFocusableInTouchMode = false
            searchEditText!!.clearFocus()
            inputMethodManager!!.hideSoftInputFromWindow(searchEditText!!.windowToken, 0)
        }
    }

    /**
     * EventBus finds this method by name and calls it on the main thread while the fragment is
     * registered.
     */
    fun onEventMainThread(userFollowStateEvent: UserFollowStateEvent) {
        recommendView!!.onFollowEvent(userFollowStateEvent)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_search

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * While results are visible, back hides them, clears the text so the label returns to cancel,
     * restarts the timer and returns true to consume the press. Otherwise it logs the stay time
     * and returns false.
     */
    override fun onBackPressed(): Boolean {
        if (searchResultView!!.visibility == View.VISIBLE) {
            searchResultView!!.visibility = View.INVISIBLE
            searchEditText!!.setText("")
            markStartTime()
            return true
        } else {
            logStayPage()
            return false
        }
    }

    private fun markStartTime() {
        startTime = System.currentTimeMillis()
    }


    /**
     * Logs the time since startTime under "page_hot_search" and then restarts the timer. For
     * example, a startTime of 10000 and a current time of 25000 give a duration of 15000 ms.
     */
    private fun logStayPage() {
        val duration = System.currentTimeMillis() - startTime
        StayPageLogHelper.stayPage(startTime, duration, "page_hot_search", mReferer)
        markStartTime()
    }

    /**
     * Delivers messages to handleMsg on the main looper. It is created with the fragment, before
     * any lifecycle method posts to it.
     */
    private val handler = WeakHandler(Looper.getMainLooper(), this)
}
