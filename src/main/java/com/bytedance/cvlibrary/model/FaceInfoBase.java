/*
 * Public fields for one detected face: its box, tracking data, roll, yaw and pitch angles,
 * landmark points and a float visibility array.
 */
package com.bytedance.cvlibrary.model;

import android.graphics.Rect;

public class FaceInfoBase {
    //facebase info
    public int action;
    public int tracking_cnt;
    public int id;
    public float score;
    public float eye_dist;
    public float roll;
    public float yaw;
    public float pitch;
    public Rect rect;
    public AIPoint points_array[];
    public float visible_array[];
}
