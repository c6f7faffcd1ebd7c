/*
 * Drives slide changes in a photo-album player through a handler. timeStart posts a message whose
 * arg1 is the next slide index, and handleMessage applies that index to the player view when the
 * message arrives, returning the index it set. Timed music takes its delay from the music model's
 * timestamps compared with the shared media player's current position. Any other music steps
 * through the slides in a cycle after a fixed gap.
 */
package com.ss.android.evvidex.common.music;

import android.os.Message;

import androidx.annotation.Nullable;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.photomovie.model.TimerModel;
import com.ss.android.evvidex.photomovie.view.MusicAlbumPlayerView;

import java.util.ArrayList;

public class MusicUtils {
    public static final int MUSIC_START_GAP_SEC = 300; //300毫秒给时间戳提前切换的动画时间

    /**
     * When the index is 0 in timed mode and the view is not already on slide 0, the shared player
     * is rewound so music and slides restart together. In normal mode only forward steps animate,
     * and the wrap back to slide 0 is an instant jump.
     */
    public static int handleMessage(boolean timeMusic, MusicModel musicModel, MusicAlbumPlayerView playerView, Message msg) {
        if (timeMusic && musicModel != null && musicModel.isTimeMusic()) {
            if (msg.arg1 == 0 && playerView.getCurrentAnimIndex() != 0) {
                //时间戳音乐时，时长应该就是时间戳播放完毕，然后再播放到首张
                MediaPlayerController.Companion.getInstance().seekTo(0);
                playerView.setCurrentItem(0, false);
                return 0;
            } else {
                playerView.setCurrentItem(msg.arg1, false);
                return msg.arg1;
            }
        } else {
            if (msg.arg1 == 0) {
                playerView.setCurrentItem(0, false);
                return 0;
            } else {
                playerView.setCurrentItem(msg.arg1, true);
                return msg.arg1;
            }
        }
    }

    public static void timeStart(boolean timeMusic, WeakHandler handler, int what, @Nullable MusicModel musicModel, MusicAlbumPlayerView playerView, long gapTime, boolean isMaked) {
        // Clears any pending message with the same what, so at most one slide change is queued at
        // a time.
        handler.removeMessages(what);
        Message msg = Message.obtain(handler, what);
        if (timeMusic && musicModel != null && musicModel.isTimeMusic()) {
            MusicUtils.sendTimedMessage(musicModel,
                    playerView, msg, handler,isMaked);
        } else {
            MusicUtils.sendNormalMessage(playerView, msg, handler, gapTime);
        }
    }

    private static void sendNormalMessage(MusicAlbumPlayerView playerView, Message msg, WeakHandler handler, long gapTime) {
        int nextAnimIndex = playerView.getCurrentAnimIndex();
        // Cycles through the slides: with 5 backgrounds, index 4 gives arg1 0 and index 2 gives 3.
        if (nextAnimIndex == playerView.getBgCount() - 1) {
            msg.arg1 = 0;
        } else {
            msg.arg1 = nextAnimIndex + 1;
        }
        handler.sendMessageDelayed(msg, gapTime);
    }

    private static void sendTimedMessage(MusicModel musicModel, MusicAlbumPlayerView playerView, Message msg, WeakHandler handler, boolean isMaked) {
        int currentPos = MediaPlayerController.Companion.getInstance().getCurMilliseconds();
        // A negative player position is clamped to 0 so that the computed delays count from the
        // start of the track.
        if (currentPos < 0) {
            currentPos = 0;
        }
        ArrayList<TimerModel> timerArray = musicModel.getTimerArray();
        // With no timestamps nothing is posted, so slide changes stop until timeStart is called
        // again.
        if (timerArray.isEmpty()) {
            return;
        }

        int playSize = timerArray.size();
        if (musicModel.isDefaultTimeMusic()) {
            // Appends entries to the list returned by getTimerArray until it matches the slide
            // count, each one reusing an early timestamp shifted by the track length. With 3
            // timestamps and 5 slides, it adds copies of entries 0 and 1, each offset by
            // getRealDuration.
            if (isMaked && timerArray.size() < playerView.getBgCount()) {
                int padCount = playerView.getBgCount() - timerArray.size();
                for (int i = 0; i < padCount; i++) {
                    TimerModel timerModel = new TimerModel();
                    timerModel.setSecond(musicModel.getRealDuration() + timerArray.get(i).getSecond());
                    timerModel.setWaterMarkArray(timerArray.get(i).getWaterMarkArray());
                    timerArray.add(timerModel);
                }
            }

            //默认音乐的时间戳都是时间戳长度+时长，但未处理 滤镜数|时间戳数
            playSize = Math.min(timerArray.size(), playerView.getBgCount());
        }
        // Targets the first timestamp later than the current position. With timestamps at 1000 and
        // 2500 ms and position 1200, it picks index 1 with a delay of 2500 - 1200 + 300 = 1600 ms.
        for (int i = 0; i < playSize; i++) {
            TimerModel timerModel = timerArray.get(i);
            if (timerModel.getMilliseconds() > currentPos) {
                msg.arg1 = i;
                //时间戳索引为1时，加300毫秒，给时间戳提前切换的动画时间
                int gapTime = 0;
                if (i == 1)
                    gapTime = MUSIC_START_GAP_SEC;
                handler.sendMessageDelayed(msg, timerModel.getMilliseconds() - currentPos + gapTime);
                return;
            }
        }
        //首张/末尾重复 处理
        if (timerArray.size() > playSize) {
            //默认音乐timerArray 小于 timerArray <= bgCount+1 时
            TimerModel timerModel = timerArray.get(playSize);
            msg.arg1 = 0;
            int gapTime = (timerModel.getMilliseconds() - currentPos) * 3 / 4;
            handler.sendMessageDelayed(msg, gapTime);
        } else if (timerArray.size() == playSize) {
            //自带音乐 timerArray 小于 bgCount 时(特殊音乐只有一个时间戳的情况)
            msg.arg1 = 0;
            // getRealDuration is scaled by 1000 into milliseconds, and the delay is floored at 100
            // ms. A 10.0 duration at position 9950 gives 50, which is raised to 100.
            int duration = (int) (musicModel.getRealDuration() * 1000.0F);
            int gapTime = Math.max(duration - currentPos, 100);
            handler.sendMessageDelayed(msg, gapTime);
        }
    }
}
