/*
 * A test screen that shows a sample image, checks it for sky and, if sky is found, renders a sky
 * animation onto it. onCreate binds the views, wires two buttons and displays the copied sample
 * asset in tvImage. The sky button runs updateSkyState, which labels sampleText from skyChecker's
 * result. If sky is found, it then runs tryLoadPreview, which copies the sample again and hands
 * its path, with the first filtered template, to skyChecker. The callback, loadSkyAnimation, puts
 * the returned bitmap into tvImage and logs elapsed time. The other button only checks whether
 * WaterColorConfig holds items.
 */
package com.ss.android.evvidex.smash

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.bdtracker.SkyAnimationResManager
import com.bytedance.bdtracker.SkySmashResManager
import com.bytedance.bdtracker.SkyImageHelper
import com.bytedance.bdtracker.WaterColorProcessor
import com.bytedance.bdtracker.WaterColorConfig
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import platform.android.extension.fullScreen
import platform.android.extension.noStatusBar
import platform.android.util.ToastUtils

@SuppressLint("Registered")
class SmashTestActivity : BaseSwipeActivity() {
    lateinit var btMakeImages: Button
    lateinit var sampleText: TextView
    lateinit var tvImage: ImageView
    lateinit var btSkyCheck: Button
    /**
     * Shared by updateSkyState and tryLoadPreview, so the sky check and the animation load go
     * through one helper instance.
     */
    private val skyChecker : SkyImageHelper = SkyImageHelper()

    private val waterColorHelper : WaterColorProcessor = WaterColorProcessor()
    lateinit var tvImagePath: TextView

    override fun firstLoad() {  }

    override fun getViewLayout(): Int {
        return R.layout.activity_samsh_test
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // fullScreen and noStatusBar run before super.onCreate, whose layout the findViewById
        // calls below depend on.
        fullScreen()
        noStatusBar()
        super.onCreate(savedInstanceState)
        sampleText = findViewById(R.id.sample_text)
        tvImage = findViewById(R.id.tv_image)
        btSkyCheck = findViewById(R.id.bt_sky_check)
        btMakeImages = findViewById(R.id.bt_water_color_make_image)
        tvImagePath = findViewById(R.id.tv_image_path)
        btSkyCheck.setOnClickListener {
            val hasSky = updateSkyState()
            if (hasSky) {
                tryLoadPreview()
            }
        }

        btMakeImages.setOnClickListener {
            checkWaterColorData()
        }

        // Shows the same sample image that tryLoadPreview later animates, so the screen starts on
        // the unmodified picture.
        val localPath = SkySmashResManager.copyAssetDir(SkySmashResManager.sampleName,
            SkyAnimationResManager.instance.getExampleImage())
        ImageLoaderUtils.displayImage(this,localPath,tvImage)
    }

    private fun tryLoadPreview() {
        val filteredList =  SkyAnimationResManager.instance.getFilteredList()
        // With no templates a toast is shown and nothing is loaded, since filteredList[0] below
        // needs at least one entry.
        if (SkyAnimationResManager.instance.getFilteredList().isEmpty()) {
            ToastUtils.showCenter("未获取到模版数据")
            return
        }
        // startTime is taken before the asset copy, so both logged times include the copy as well
        // as the animation work.
        val startTime = System.currentTimeMillis()
        val localPath = SkySmashResManager.copyAssetDir( SkySmashResManager.sampleName,
            SkyAnimationResManager.instance.getExampleImage())

        // A null path skips the load; no callback fires and tvImage keeps the sample image.
        if (localPath != null) {
            skyChecker.loadSkyAnimation(localPath, filteredList[0]) { bitmap, success ->
                loadSkyAnimation(bitmap, success, startTime)
            }
        }

    }

    /**
     * Only bitmap decides the branch here. time1 is logged just when a bitmap arrives and time2 in
     * every case, both as milliseconds since startTime.
     */
    private fun loadSkyAnimation(bitmap: Bitmap?, success: Boolean, startTime: Long) {
        if (bitmap != null) {
            LogUtil.d("######## time1 = ${System.currentTimeMillis() - startTime}")
            tvImage.setImageBitmap(bitmap)
        } else {
            LogUtil.d("######## 获取的 bitmap 为null")
        }
        LogUtil.d("######## time2 = ${System.currentTimeMillis() - startTime}")
    }

    fun updateSkyState(): Boolean {
        // The result is both shown in sampleText and returned, so the click handler tries the
        // preview only when sky was found.
        val hasSkyInImage = skyChecker.hasSkyInImage()
        sampleText.text = when (hasSkyInImage) {
            true -> "包含天空"
            else -> "不包含天空"
        }

        return hasSkyInImage

    }

    fun checkWaterColorData() {
        // An empty item list is logged and ends the call.
        if (WaterColorConfig.instance.getItems().isEmpty()) {
            LogUtil.d("########  WaterColor is  empty!")
            return
        }
        System.currentTimeMillis()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
