/*
 * Result holder for face checks on one asset, carrying a status code, a cluster map, feature rows
 * and per-face info. create sets only the code, so every other field stays null, false or zero.
 */
package com.bytedance.cvlibrary.model;

import java.util.ArrayList;
import java.util.HashMap;

public class FaceVerify {
    public static final int CODE_NO_RESULT = -1;
    public static final int CODE_HAS_BIG_BROTHER = 1;

    public String assetId;
    public boolean isGroup;
    //1 has big brother
    public int code;
    public HashMap<Integer, ArrayList<Integer>> cluster;
    public float[][] features;
    public int validFaceNum;
    public FaceInfoBase[] faceInfoBase;

    public static FaceVerify create(int code) {
        FaceVerify faceVerify = new FaceVerify();
        faceVerify.code = code;
        return faceVerify;
    }

}
