/*
 * Shows the device's local photos and videos grouped into albums, for subclasses that pick media
 * to publish, either as a full-screen dialog or as an embedded screen. Tapping the title opens an
 * album popup. Depending on the mode, a video loader, an album helper or both report their results
 * asynchronously, and every report rebuilds the merged album list in showData. showData orders the
 * albums, sorts each album's items newest first and hands the list to the popup adapter.
 * selectBucket then passes the chosen album's items to the subclass through
 * onSelectedMediaChanged, while the empty state waits until every loader the mode needs has
 * reported.
 */
package com.ss.android.evvidex.publish.controller

import android.Manifest
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.bytedance.bdtracker.PhotoAlbumAdapter
import com.bytedance.bdtracker.PhotoAlbumHelper
import com.bytedance.bdtracker.PhotoAlbumPopupWindow
import com.bytedance.bdtracker.PhotoThumbnailManager
import com.bytedance.bdtracker.SelectorHolder
import com.bytedance.bdtracker.VideoListLoader
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseBackPressedInterface
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.entity.MediaBucket
import com.ss.android.evvidex.common.entity.MediaItem
import com.ss.android.evvidex.common.entity.OnGetVideoListListener
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.view.share.PopWindowContainerView

import platform.android.extension.bind
import platform.android.extension.setVisible
import platform.http.PageLifecycle

abstract class BaseLocalPhotoFragment : BaseDialogFragment(), PhotoAlbumHelper.BucketsCallback, BaseBackPressedInterface, PopWindowContainerView.Callback {

    /**
     * Set from the arguments in parseArgs, and read again by the back button, onStart and
     * onDismiss.
     */
    protected var dialogMode:Boolean = false      //弹出模式，否则为子控制器
        private set
    private var adapter: PhotoAlbumAdapter? = null
    private var videoListCallback: OnGetVideoListListener? = null
    private var albumList: List<MediaBucket>? = null
    private var videoList: List<MediaBucket>? = null
    var selectedParam: PhotoSelectedPram? = null
    private var popWindowContainer: PopWindowContainerView? = null
    private lateinit var mTitleTextView: TextView
    private lateinit var mLeftBtn: View
    private lateinit var mContentView: RelativeLayout
    /**
     * Name of the album currently shown; showBuckets uses it to restore the same album after a
     * reload, and selectBucket uses it to ignore clicks on that album.
     */
    protected var selectedBucketName: String? = null
        private set
    private var bucketManager: PhotoAlbumHelper? = null
    private var videoLoader: VideoListLoader? = null
    /**
     * Set when the matching loader reports, even before the view exists; updateEmptyState waits on
     * these flags.
     */
    private var videoLoaded = false
    private var albumLoaded = false
    /**
     * Name passed to VideoListLoader for its video bucket.
     */
    protected val allVideosName = "所有视频"
    // 1: 图片+视频, 2: 仅图片, 3: 仅视频
    protected var mode = 1
    /**
     * Copy of the selected album's items, which is the list handed to onSelectedMediaChanged.
     */
    private var currentMediaList = ArrayList<MediaItem>()
    private val mLoadStateView by bind<View>(R.id.load_state_view)
    private val isMixedMode: Boolean
        get() = mode == 1
    private val isPhotoMode: Boolean
        get() = mode == 2
    private val isVideoMode: Boolean
        get() = mode == 3

    private object ModifiedTimeComparator : Comparator<MediaItem> {
        override fun compare(o1: MediaItem, o2: MediaItem): Int {
            return compareByTime(o1, o2)
        }

        /**
         * Example: items with modifiedTime 9 and 5 compare as -1, so the item at 9 comes first;
         * two items both at 5 are ordered by filePath.
         */
        private fun compareByTime(a: MediaItem, b: MediaItem): Int {
            return when {
                a.modifiedTime > b.modifiedTime -> -1
                // Newer items sort first; equal times fall back to ascending file path, and a null
                // path sorts before any non-null path.
                a.modifiedTime == b.modifiedTime -> compareValues(a.filePath, b.filePath)
                else -> 1
            }
        }
    }

    companion object {
        /**
         * 获取倒序排列的比较器
         */
        @JvmStatic
        fun getComparator(): Comparator<MediaItem> {
            return ModifiedTimeComparator
        }
    }

    /**
     * Orders the remaining albums alphabetically by name through compareValues, so an album with a
     * null name comes first.
     */
    private class BucketNameComparator : Comparator<MediaBucket> {
        override fun compare(o1: MediaBucket, o2: MediaBucket): Int {
            return compareValues(o1.bucketName, o2.bucketName)

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_local_photo, container, false)
    }

    override fun parseArgs(args: Bundle?) {
        super.parseArgs(args)
        // Missing args or a missing "tc_dialog" key both mean embedded mode; the full-screen style
        // is set here, before the dialog is built.
        dialogMode = args?.getBoolean("tc_dialog", false)?:false
        if(dialogMode){
            setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
        }
    }

    override fun initializeView(contentView: View, savedInstanceState: Bundle?) {
        super.initializeView(contentView, savedInstanceState)
        setLoadView(loadView())
        this.mContentView = contentView.findViewById(R.id.content)
        val headerView = contentView.findViewById<RelativeLayout>(R.id.hearder)
        mTitleTextView = contentView.findViewById(R.id.title)
        mTitleTextView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                popWindowContainer?.showContainerAsDropDown(headerView)
            }
        })
        mLeftBtn = contentView.findViewById(R.id.left_btn);
        mLeftBtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // In dialog mode the back button only closes this dialog; otherwise it forwards to
                // the activity's back handling.
                if(dialogMode){
                    dismissAllowingStateLoss()
                }else{
                    activity?.onBackPressed()
                }
            }
        })

        popWindowContainer = PopWindowContainerView(activity)
        popWindowContainer?.let {
            // The container covers the whole content area so the album popup can overlay the media
            // list.
            this.mContentView.addView(it, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        }
        if(dialogMode){
            contentView.findViewById<View>(R.id.fake_status_bar).setVisible(false)
            contentView.findViewById<View>(R.id.root_view_local_photo_fragment).setBackgroundResource(R.drawable.bg_white_round_corner_radius_6)
            contentView.findViewById<View>(R.id.hearder).background = null
            dialog?.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))
        }
        // Subclass setup runs before the loaders start, because a helper that has already loaded
        // can call onBucketsLoaded, and through it onSelectedMediaChanged, synchronously.
        onViewReady(contentView, savedInstanceState)
        initPopWindowAndLoaders()
    }

    private fun initPopWindowAndLoaders() {
        popWindowContainer?.let { container ->
            container.setPopWindowType(this as PageLifecycle, 20005, null)
            val popupWindow = container.popupWindow
            // Dismissing the popup by any route also hides the container overlay.
            popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    popWindowContainer?.dismissWindowContainer()
                }
            })
            if (popupWindow is PhotoAlbumPopupWindow) {
                popupWindow.setItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        adapter?.let {
                            // Clicks pass keepWindow false, so selectBucket switches only when the
                            // clicked album differs from the current one and otherwise just closes
                            // the popup.
                            selectBucket(false, position, adapter?.getItem(position))
                        }
                    }
                })
                // This adapter is the one showBuckets fills and selectBucket highlights; if the
                // popup is another type it stays null and those calls do nothing.
                adapter = popupWindow.adapter as? PhotoAlbumAdapter
            }
        }
        // Photo-only mode skips the video loader and video-only mode skips the album helper; mixed
        // mode starts both.
        activity?.let { activity ->
            if(!isPhotoMode){
                //load all video
                val callback = VideoListCallback(activity, activity, this)
                videoListCallback = callback
                val loader = VideoListLoader(allVideosName, callback)
                loader.load()
                videoLoader = loader
            }
            if(!isVideoMode){
                //load bucket
                val manager: PhotoAlbumHelper
                // An activity that is a SelectorHolder shares one helper, and if that helper has
                // already finished loading, its buckets are delivered at once instead of loading
                // again.
                if (activity is SelectorHolder) {
                    manager = (activity as SelectorHolder).getSelector()
                    manager.registerCallback(this as PageLifecycle, this)
                    if (manager.loaded) {
                        onBucketsLoaded(manager.buckets)
                    } else {
                        manager.startLoading()
                    }
                } else {
                    manager = PhotoAlbumHelper()
                    manager.setActivity(getActivity())
                    manager.registerCallback(this as PageLifecycle, this)
                    manager.startLoading()
                }
                bucketManager = manager
            }
        }
    }

    override fun onBucketsLoaded(buckets: MutableList<MediaBucket>?) {
        albumLoaded = true
        LogcatUtils.e("getAlbumList ${isViewCreated} ${activity != null}")
        // albumLoaded is set in every case, but the list is stored and shown only while the view
        // and activity exist.
        if(isViewCreated && activity != null){
            albumList = copyBuckets(buckets)
            showData()
        }
    }

    /**
     * Gives each bucket a fresh mediaList, so showData's merging, video stripping and sorting
     * change these copies rather than the helper's lists; the items themselves are shared. Null or
     * empty input gives an empty list.
     */
    private fun copyBuckets(buckets: MutableList<MediaBucket>?): MutableList<MediaBucket> {
        var newList:MutableList<MediaBucket> = ArrayList()
        buckets?.let { if(it.isNotEmpty()){
            it.forEach {bucket ->
                val newBucket = MediaBucket()
                newBucket.bucketId = bucket.bucketId
                newBucket.bucketName = bucket.bucketName
                newBucket.mediaList = ArrayList(bucket.mediaList)
                newList.add(newBucket)
            }
        }}

        return newList
    }

    private fun showData() {
        updateEmptyState()
        var allPhotoBucket:MediaBucket? = null
        var latestPhotoBucket:MediaBucket? = null
        var allVideoBucket:MediaBucket? = null
        val bucketList = ArrayList<MediaBucket>()
        // The combined album exists only in mixed mode; in other modes allPhotoBucket stays null
        // and the addAll calls on it do nothing.
        if(isMixedMode){
            allPhotoBucket = MediaBucket()
            allPhotoBucket.bucketName = "图片/视频"
            allPhotoBucket.mediaList = ArrayList<MediaItem>()
        }

        if(!isVideoMode){
            albumList?.let {
                bucketList.addAll(it)
                if(it.isNotEmpty()){
                    latestPhotoBucket = it[0]
                    // The combined album takes the items of the first album bucket and, further
                    // down, of the first video bucket only.
                    allPhotoBucket?.mediaList?.addAll(it[0].mediaList)
                }
            }
        }
        if(!isPhotoMode){
            videoList?.let {
                if(it.isNotEmpty()){
                    allVideoBucket = it[0]
                    allPhotoBucket?.mediaList?.addAll(it[0].mediaList)
                }
                if(bucketList.size==0){
                    bucketList.addAll(it)
                }else{
                    //合并相同的bucket
                    for (bucket in it){
                        // Matching uses MediaBucket equality. On a match the album's existing
                        // video items are replaced by this video bucket's items, so repeated
                        // showData calls do not duplicate videos.
                        if(!bucketList.contains(bucket)){
                            bucketList.add(bucket)
                        }else{
                            val videoList = bucket.mediaList
                            val photoList = bucketList[bucketList.indexOf(bucket)].mediaList
                            photoList.removeAll { item -> item.isVideo() }
                            photoList.addAll(videoList)
                        }
                    }
                }
            }
        }else{
            //清除视频数据
            for (bucket in bucketList){
                // In photo-only mode, video items are stripped from every album bucket.
                bucket.mediaList.removeAll { item -> item.isVideo() }
            }
        }
        // Example: albums [Recent, Zoo, Camera] and videos [AllVideos] in mixed mode end up as
        // combined, Recent, AllVideos, Camera, Zoo.
        val finalBucketList = ArrayList<MediaBucket>()
        //排列顺序， 图片/视频 最新图片 最近视频 其他
        allPhotoBucket?.let {
            finalBucketList.add(it)
        }
        latestPhotoBucket?.let {
            finalBucketList.add(it)
        }
        allVideoBucket?.let {
            finalBucketList.add(it)
        }
        // The first video bucket and first album bucket are already placed at the top, so they are
        // removed before the name sort to avoid listing them twice.
        allVideoBucket?.let {
            bucketList.remove(it)
        }
        latestPhotoBucket?.let {
            bucketList.remove(it)
        }
        var sortList = bucketList.sortedWith(BucketNameComparator())
        finalBucketList.addAll(sortList)

        val currentTime = System.currentTimeMillis()
        val comparator = getComparator()
        for (bucket in finalBucketList) {
            // Lists with zero or one item are left as they are; otherwise the sorted copy replaces
            // the bucket's mediaList.
            if (bucket.mediaList.size > 1) {
                bucket.mediaList = ArrayList(bucket.mediaList.sortedWith(comparator))
            }
        }
        LogcatUtils.e("media sortList usedTime ${System.currentTimeMillis() - currentTime}ms")
        // Outside video-only mode, an empty result still yields one empty placeholder album, so
        // the title and selection have something to show.
        if(finalBucketList.isEmpty() && !isVideoMode){
            val bucket = MediaBucket()
            bucket.bucketName = "所有照片"
            bucket.mediaList = ArrayList()
            finalBucketList.add(bucket)
        }
        showBuckets(finalBucketList)
    }

    override fun onResume() {
        super.onResume()
        updateEmptyState()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateEmptyState()
    }

    private fun updateEmptyState(){
        // Nothing changes until the page is visible, active and has its view; onResume and
        // setUserVisibleHint call this again later.
        if (userVisibleHint && isActive && isViewCreated) {
            if(isPhotoMode && albumLoaded) {
                // A list that is still null counts as not empty, so no empty message is shown for
                // it.
                showEmptyState(albumList?.isEmpty()?:false, "本地未发现图片文件，无法选择图片上传")
            } else if (isVideoMode && videoLoaded) {
                showEmptyState(videoList?.isEmpty()?:false, "本地未发现视频文件，无法选择视频上传")
            } else if(isMixedMode && videoLoaded && albumLoaded) {
                // Mixed mode shows the empty message only when both lists are present and empty.
                if((albumList?.isEmpty() == true) && (videoList?.isEmpty() == true)){
                    showEmptyState(true, "本地未发现媒体文件，无法选择上传")
                }else{
                    showEmptyState(false, "本地未发现媒体文件，无法选择上传")
                }
            }
        }
    }

    private fun showEmptyState(empty: Boolean, emptyMsg: String) {
        if(empty){
            mLoadStateManager?.showNoContent(emptyMsg)
        }else{
            // A non-empty result clears the loading view instead of showing the message.
            loadingFinished()
        }
    }

    private fun showBuckets(items: MutableList<MediaBucket>) {
        adapter?.setList(items)
        // Reselects the album with the remembered name, otherwise position 0. Example: if the
        // selected album moved to position 3 after a reload, position 3 is selected again.
        val index = items.withIndex().firstOrNull { it.value.bucketName == selectedBucketName?:"" }?.index ?: 0
        // An empty list gives a null bucket, which selectBucket turns into an empty media list.
        selectBucket(true, index, if (items.size > index) items[index] else null)
    }

    private fun selectBucket(keepWindow:Boolean, position: Int, bucket: MediaBucket?) {
        // keepWindow true, used by showBuckets, always applies the selection, even for the same
        // album or a null one.
        if (keepWindow || (bucket != null && selectedBucketName != bucket.bucketName)) {
            if (bucket == null) {
                currentMediaList = ArrayList()
                onSelectedMediaChanged(currentMediaList)
            } else {
                selectedBucketName = bucket.bucketName
                mTitleTextView.text = selectedBucketName
                currentMediaList = ArrayList(bucket.mediaList)
                onSelectedMediaChanged(currentMediaList)

                //更新列表
                adapter?.setSelectedPosition(position)
                // Only a popup click closes the popup here; a reload leaves the popup's state
                // alone.
                if (!keepWindow) {
                    popWindowContainer?.dismissWindowContainer()
                }
            }
        } else {
            popWindowContainer?.dismissWindowContainer()
        }
    }

    fun dismissBucketWindow(){
        popWindowContainer?.dismissWindowContainer()
    }

    /**
     * Returns true, consuming the back press, only when the album popup is open.
     */
    public override fun onBackPressed(): Boolean {
        if (popWindowContainer?.isShowing == true) {
            popWindowContainer?.dismissPopupWindow()
            return true
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The shared thumbnail manager is stopped whenever this view is destroyed.
        PhotoThumbnailManager.getInstance().quit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the video loader once the fragment is gone.
        videoLoader?.unsubscribe()
    }

    /**
     * Receives a fresh ArrayList on every change, including an empty one when there is no album.
     */
    abstract fun onSelectedMediaChanged(mediaList:ArrayList<MediaItem>)

    override fun necessaryPermissions(): Array<String> {
        return arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun onStart() {
        super.onStart()
        if(dialogMode){
            // Plays the entry animation only in dialog mode; onDismiss plays the exit animation.
            view?.let { tryShowAnim(it, true, null) }
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        if(dialogMode){
            view?.let { tryShowAnim(it, false, null) }
        }
        // Exceptions from the base dismissal are logged instead of thrown.
        try {
            super.onDismiss(dialog)
        }catch (t:Throwable){
            LogcatUtils.logException(t)
        }
    }

    /**
     * Stores the loader's buckets and marks video loading as done even when the view is gone, but
     * rebuilds the list only while the view and activity exist.
     */
    private class VideoListCallback(activity: FragmentActivity, activity1: FragmentActivity, private val fragment: BaseLocalPhotoFragment) : OnGetVideoListListener(activity1) {

        override fun onGetVideoList(bucketList: MutableList<MediaBucket>) {
            fragment.videoList = bucketList
            fragment.videoLoaded = true
            if(fragment.isViewCreated && fragment.activity != null){
                fragment.showData()
            }
        }
    }

    private fun loadView(): View {
        return mLoadStateView
    }

    /**
     * Hook for subclasses, called after the header and popup container are set up and before any
     * loader starts.
     */
    open fun onViewReady(contentView: View, savedInstanceState: Bundle?) {

    }
}
