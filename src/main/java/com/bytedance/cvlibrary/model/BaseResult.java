package com.bytedance.cvlibrary.model;

/**
 * What a CvSDK call hands back: code 0 on success with the call's result in data (a list of
 * categories, a score, a cluster map, a FaceVerify, a Boolean), another code on failure.
 */
public class BaseResult {
    public int code;
    public Object data;

    public static BaseResult create(int code, Object data) {
        BaseResult result = new BaseResult();
        result.code = code;
        result.data = data;
        return result;
    }
}
