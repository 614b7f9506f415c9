/*
 * Manages the front camera for liveness detection: openCamera picks the first front-facing camera
 * and the other methods act on it, with startPreview, actionDetect and closeCamera doing nothing
 * when none is open. getLayoutParam sizes a portrait preview to the screen, and getCameraAngle
 * gives the rotation to apply to the frames.
 */
package com.megvii.livenessdetection.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 前置摄像头：打开、预览、逐帧回调、关闭
 */
public class ICamera {
    public Camera mCamera;
    private int mCameraId;

    /**
     * @return 打开的前置摄像头，没有或打开失败时为 null
     */
    public Camera openCamera(Activity activity) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // If no camera faces front, the loop opens nothing and mCamera is returned as it was,
            // null on first use.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCameraId = i;
                    mCamera = Camera.open(i);
                    break;
                }
            }
        } catch (Exception e) {
            // A failure while querying or opening gives null.
            mCamera = null;
        }
        return mCamera;
    }

    /**
     * 预览区域：竖屏，按预览画面的宽高比放进屏幕
     */
    public RelativeLayout.LayoutParams getLayoutParam() {
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        // Preview sizes are landscape, so width and height are swapped for portrait, and the
        // smaller scale keeps the whole frame on screen: a 640x480 preview on a 1080x1920 screen
        // gives min(2.25, 3) = 2.25, an area of 1080x1440.
        float scale = Math.min((float) Screen.mWidth / size.height, (float) Screen.mHeight / size.width);
        return new RelativeLayout.LayoutParams((int) (size.height * scale), (int) (size.width * scale));
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewTexture(surfaceTexture);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 每一帧预览画面交给 callback
     */
    public void actionDetect(Camera.PreviewCallback callback) {
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping so no more frames reach it, and mCamera is
            // set to null so a repeated call does nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * @return 画面需要旋转的角度（前置摄像头已计入镜像）
     */
    public int getCameraAngle(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // getRotation gives 0 to 3, times 90 for degrees; with orientation 270 and rotation 0 the
        // result is (360 - 270) % 360 = 90, and with rotation 1 it is (360 - 0) % 360 = 0.
        return (360 - (info.orientation + rotation * 90) % 360) % 360;
    }
}
