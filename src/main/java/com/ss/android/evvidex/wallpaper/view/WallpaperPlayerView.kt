/*
 * Shows a muted, full-screen video over a cover image, cropping the video to fill the screen, and
 * plays it through the shared VideoController onto a TextureView. The constructor inflates the
 * layout and then initViews wires up click forwarding and records the surface texture once it is
 * ready. A caller sizes the view and sets the cover with setFaceImage or setPlayViewSize, then
 * calls playVideo, which hands the model and surface to the controller. The controller reports
 * back through the IMediaUICallback methods, which switch between a playing state (texture
 * visible, play area clickable) and a stopped state (texture hidden, cover clickable).
 */
package com.ss.android.evvidex.wallpaper.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.NumberUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.android.evvidex.common.video.videoController.VideoController
import com.ss.android.evvidex.common.video.view.IMediaUICallback
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.model.VideoModel

import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.util.action.Action0

import rx.functions.Action1

class WallpaperPlayerView : FrameLayout, IMediaUICallback {

    constructor(context: Context) : this(context, null,0){ }
    constructor(context: Context, attrs: AttributeSet? ) : this(context, attrs, 0){ }
    /**
     * The layout must be inflated before initViews, because initViews looks up child views by id;
     * the two shorter constructors both route here.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.widget_wallpaper_video_view, this, true)
        videoController = VideoController.get()
        initViews()
    }

    private lateinit var mTextureView: TextureView
    private var playModel: PlayModel? = null
    private lateinit var videoController : VideoController
    private lateinit var mRootView: View
    private lateinit var mFaceImageView: ImageView
    private lateinit var mTextView: TextView
    /**
     * Filled by onSurfaceTextureAvailable; playVideo falls back to the TextureView's own texture
     * if this callback has not fired yet.
     */
    private var surfaceTexture: SurfaceTexture? = null

    /**
     * Invoked through noDoubleClick handlers; while null, a tap does nothing.
     */
    var palyAreaClickAction: Action0? = null
    var faceImageClickAction: Action0? = null

    private fun initViews() {
        mRootView = findViewById(R.id.root_view)
        // The play area starts non-clickable; onPrepared enables it and onPlayStop disables it
        // again, so play-area taps only count while a video is prepared.
        mRootView.setClickable(false)
        mRootView.noDoubleClick(Action1{
            palyAreaClickAction?.action()
        })

        mTextView = findViewByIdCompat(R.id.text_tip) as TextView

        mFaceImageView = findViewByIdCompat(R.id.face_image) as ImageView
        mFaceImageView.noDoubleClick(Action1{
            faceImageClickAction?.action()
        })

        mTextureView = findViewByIdCompat(R.id.wallpaper_textureview) as TextureView
        // A fully transparent texture lets the cover image show through until onPlayable sets
        // alpha to 1.
        mTextureView.alpha = 0f
        mTextureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) { }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) { }

            // Under the TextureView contract, returning false tells the view not to release the
            // texture, leaving that to the application.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean { return false; }

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                surfaceTexture = surface
            }
        }


    }

    fun setPlayTextTip(isVisible: Boolean, textTip: String){
        // The text is replaced whether or not the tip is shown.
        if (isVisible) mTextView.visibility=View.VISIBLE else mTextView.visibility=View.GONE
        mTextView.setText(textTip)
    }
    //设置封面
    fun setFaceImage(pageLifecycle: PageLifecycle, imageUrl: String?, vWidth: Int, vHeight: Int) {
        // With a null URL, neither the size nor the cover changes.
        if(imageUrl != null){
            setPlayViewSize(vWidth, vHeight)
            ImageLoaderUtils.displayImage(pageLifecycle, imageUrl, mFaceImageView)
        }
    }

    /**
     * 设置播放视图大小
     */
    fun setPlayViewSize(vWidth: Int, vHeight: Int) {
        // A zero dimension would make one of the ratios below divide by zero, so the current
        // layout is kept instead.
        if (vWidth == 0 || vHeight == 0) {
            return
        }
        val screenPlayHeight = resources.displayMetrics.heightPixels
        val screenPlayWidth = resources.displayMetrics.widthPixels
        val layoutParams = mRootView.layoutParams as FrameLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, 0)
        val videoRatio = NumberUtils.formatDecimalFor2(vWidth.toDouble() / vHeight)
        val screenRatio = NumberUtils.formatDecimalFor2(screenPlayWidth.toDouble() / screenPlayHeight)
        // When the two ratios match after NumberUtils.formatDecimalFor2, the view takes exactly
        // the screen size.
        if (videoRatio == screenRatio) {
            layoutParams.width = screenPlayWidth
            layoutParams.height = screenPlayHeight
        } else if (vWidth.toDouble() / vHeight > screenPlayWidth.toDouble() / screenPlayHeight) {
            val scaledWidth = vWidth.toDouble() / vHeight * screenPlayHeight
            layoutParams.width = Math.ceil(scaledWidth).toInt()
            layoutParams.height = screenPlayHeight
            if (layoutParams.width > screenPlayWidth) {
                val sideCrop = Math.abs((screenPlayWidth - layoutParams.width) / 2)
                layoutParams.setMargins(-sideCrop, 0, -sideCrop, 0)
            }


        } else {
            // Taller video: width fills the screen and the height overflow is split into negative
            // top and bottom margins; the integer division drops half a pixel when the overflow is
            // odd.
            val scaledHeight = vHeight.toDouble() / vWidth * screenPlayWidth
            layoutParams.width = screenPlayWidth
            layoutParams.height = Math.ceil(scaledHeight).toInt()
            if (layoutParams.height > screenPlayHeight) {
                val verticalCrop = Math.abs((screenPlayHeight - layoutParams.height) / 2)
                layoutParams.setMargins(0, -verticalCrop, 0, -verticalCrop)
            }
        }
        mRootView.layoutParams = layoutParams
    }

    fun playVideo(playModel: PlayModel){

        this.playModel = playModel
        // The previous media is released before the new model plays, and playback is always muted.
        videoController.releaseMedia()
        videoController.play(playModel)
        videoController.setMediaUICallback(this)
        videoController.setIsMute(true)

        // If no texture exists yet, setSurface and startVideo are skipped, and this call does not
        // start playback.
        if (surfaceTexture == null) surfaceTexture = mTextureView.surfaceTexture
        surfaceTexture?.let {
            videoController.setSurface(Surface(it))
            videoController.startVideo()
        }

    }
    override fun onFetchedVideoInfo(videoModel: VideoModel): Boolean {
        val videoInfo = videoModel.videoRef.mVideoList.firstOrNull { it!=null && it.mSize>0 }
        videoInfo?.let {
            val vWidth = it.mVWidth
            val vHeight = it.mVHeight
        }
        return false
    }

    override fun onVideoSizeChanged(engine: TTVideoEngine?, width: Int, height: Int) {
    }

    override fun onPrepared() {
        mRootView.setClickable(true)
        mFaceImageView.setClickable(false)
        //设置初始分辨率
        val definitionList = videoController.supportedResolutionList
        val startPosition = videoController.currentPosition
        // A resolution is chosen only at the start of playback with a non-empty list: the last
        // entry on Wi-Fi, otherwise the first. playModel is non-null here when playVideo stored it
        // before playing.
        if(startPosition<=0 && definitionList!=null && definitionList.isNotEmpty()){
            val pl = (playModel ?: throw NullPointerException())
            val resolution = if(Utils.isWIFI(EvviDexApplication.instance())){
                definitionList.last()
            }else{
                definitionList.first()
            }
            pl.resolution = resolution
            videoController.setResolution(pl.resolution)
        }

    }

    override fun onStalled() {}
    override fun onPlayable() { mTextureView.alpha = 1f }
    override fun onProgressUpdate(current: Long, duration: Long) { }

    /**
     * Returns to the cover state: the tip is shown, the texture is hidden, and taps go to the
     * cover image.
     */
    override fun onPlayStop() {
        mTextView.visibility = View.VISIBLE
        mRootView.setClickable(false)
        mFaceImageView.setClickable(true)
        mTextureView.alpha = 0f
    }

    override fun onPlayPause() { }
    override fun onPlayCompletion() { }
    override fun onRenderStart() { }

}
