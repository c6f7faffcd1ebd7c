/*
 * Shows one local photo full screen and closes the screen on a tap. parseArguments stores the file
 * path from the intent extras. initializeView then measures the file and picks one of two views.
 * An image smaller than the screen in both dimensions is loaded into the ZoomImageView. Any other
 * image, including one whose size cannot be read, is decoded into the LargeImageView. The chosen
 * view and the surrounding container all share one finishAction, which sets the exit transition
 * before finishing; the back button sets the same transition.
 */
package com.ss.android.evvidex.publish.controller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.ImageUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.common.view.ZoomImageView
import com.ss.android.evvidex.common.view.largeImage.LargeImageView
import com.ss.android.evvidex.common.view.largeImage.factory.FileBitmapDecoderFactory

import platform.android.extension.fullScreen
import platform.android.extension.setVisible
import platform.android.extension.noDoubleClick

import rx.functions.Action1

class PreviewPhotoActivity : BaseSwipeActivity() {

    private lateinit var fragmentContainer: RelativeLayout
    private lateinit var liv: LargeImageView
    private lateinit var ziv: ZoomImageView

    /**
     * Empty until parseArguments runs; a missing "local_photo_path" extra also leaves it empty.
     */
    private var localPhotoPath: String = ""

    private fun initViews() {
        fragmentContainer = findViewById(R.id.fragment_container)
        liv = findViewById(R.id.liv)
        ziv = findViewById(R.id.ziv)
    }

    override fun parseArguments(intent: Intent?): Boolean {
        // The base result is kept and returned only when the intent and its extras are present;
        // either one missing returns false whatever the base said.
        val result = super.parseArguments(intent)

        intent ?: return false
        intent.extras?.apply {
            localPhotoPath = getString("local_photo_path", "")
        } ?: return false

        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, ahead of anything the base class does there.
        fullScreen()
        super.onCreate(savedInstanceState)
    }

    override fun initializeView(savedInstanceState: Bundle?) {
        super.initializeView(savedInstanceState)
        initViews()

        // The Void argument is ignored, so callers pass null, as SingleClickCallback does; the
        // transition is set before finish so it applies to this exit.
        val finishAction = Action1<Void> {
            overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_alpha )
            finish()
        }

        // Images smaller than the screen go to the zoom view, larger ones to the tiled large image view
        var largeImg = true
        // A null size (for example an unreadable path) skips the branch below and keeps largeImg
        // true. With a 1080x1920 screen, an 800x600 photo goes to the zoom view, while 4000x3000,
        // or a width of exactly 1080, goes to the large image view because the tests are strict.
        val imgSize = ImageUtils.getImageSize(localPhotoPath, true)
        if (imgSize != null
                && imgSize[0] < ScreenUtil.getScreen_width()
                && imgSize[1] < ScreenUtil.getScreen_Height()) {
            ImageLoaderUtils.displayImage(this, "file://$localPhotoPath", ziv)
            largeImg = false
        }

        // Exactly one of the two views is visible, matching the branch above.
        ziv.setVisible(!largeImg)
        liv.setVisible(largeImg)
        if (largeImg) {
            liv.setImage(FileBitmapDecoderFactory(localPhotoPath))
            liv.noDoubleClick(finishAction)
        } else {
            ziv.setCallback(SingleClickCallback(finishAction))
        }
        // Taps on the container around the image also close the screen.
        fragmentContainer.noDoubleClick(finishAction)
    }

    override fun onBackPressed() {
        overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_alpha)
        super.onBackPressed()
    }

    override fun firstLoad() {}

    override fun getViewLayout(): Int {
        return R.layout.activity_preview_photo
    }

    override fun necessaryPermissions(): Array<String> {
        return arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * createIntent must use the same "local_photo_path" key that parseArguments reads; "referer"
     * is put in but not read in this class.
     */
    companion object IntentFactory {

        @JvmStatic
        fun createIntent(
                activity: Activity,
                localPhotoPath: String,
                referer: String
        ): Intent {

            val intent = Intent(activity, PreviewPhotoActivity::class.java)
            intent.putExtra("local_photo_path", localPhotoPath)
            intent.putExtra("referer", referer)
            return intent
        }
    }
}
