package com.bytedance.cvlibrary.model;

/** A face landmark in image pixels. */
public class AIPoint {
    public float x;
    public float y;
}
