package com.ss.android.evvidex.common.model.bean;

import com.ss.android.evvidex.medal.model.CameraMedalModel;

import java.io.Serializable;

/**
 * How many medals a user has and the one they wear, if any.
 */
public class UserWearMedalModel implements Serializable {
    private int obtainedNum;
    private CameraMedalModel wearMedalMode;

    public int getObtainedNum() {
        return obtainedNum;
    }

    public void setObtainedNum(int obtainedNum) {
        this.obtainedNum = obtainedNum;
    }

    public CameraMedalModel getWearMedalMode() {
        return wearMedalMode;
    }

    public void setWearMedalMode(CameraMedalModel wearMedalMode) {
        this.wearMedalMode = wearMedalMode;
    }
}
