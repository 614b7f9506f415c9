package com.megvii.livenessdetection.bean;

import android.graphics.Rect;

/**
 * Stand-in for the face engine's face description (see Detector).
 */
public class FaceInfo {
    public float yaw;
    public float pitch;
    public float integrity;
    public float brightness;
    public Rect faceSize;
    public float motionBlur;
    public float gaussianBlur;
}
