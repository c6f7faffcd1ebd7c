package com.ss.android.evvidex.common.video.model

import com.ss.ttvideoengine.Resolution

/**
 * Holds the playback state of one list video: ids, list position, progress, size, resolution and
 * mute flag. It counts as landscape only when the width exceeds the height, so an unset 0×0 size
 * counts as portrait.
 */
data class PlayModel(var ttVid:String,var vid:String?,var authorId:String?,var postion:Int){
    var currentPosition:Long = 0;//播放的进度
    var isAutoPlay:Boolean = false
    var isPausePlay:Boolean =false;
    var videoWidth:Int=0;
    var videoHeight:Int=0;
    var title:String="";
    var resolution:Resolution = Resolution.Standard;
    var isMute = true
    var localVideoPath=""
    fun isLandscapeVideo():Boolean{
        return videoWidth > videoHeight
    }
}
