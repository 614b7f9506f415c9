/*
 * Draws a green outline over the camera preview around the face position of the last
 * DetectionFrame given, mirrored left to right for the front camera.
 */
package com.megvii.livenessdetection.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.livenessdetection.DetectionFrame;

/**
 * 在预览画面上框出检测到的人脸
 */
public class FaceMask extends View {
    private final Paint mPaint = new Paint();
    private RectF mFacePos;
    private boolean mFrontal;

    public FaceMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    /**
     * 前置摄像头的画面左右镜像
     */
    public void setFrontal(boolean frontal) {
        mFrontal = frontal;
    }

    public void setFaceInfo(DetectionFrame frame) {
        // A null frame clears the box; invalidate redraws in both cases.
        mFacePos = frame == null ? null : frame.getFacePos();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFacePos != null) {
            // The face rectangle is treated as fractions of the view and mirrored as 1 minus x:
            // with left 0.2 and right 0.5 the mirrored box spans 0.5 to 0.8, drawn from 500 to 800
            // on a 1000 px wide view.
            float left = mFrontal ? 1 - mFacePos.right : mFacePos.left;
            float right = mFrontal ? 1 - mFacePos.left : mFacePos.right;
            canvas.drawRect(left * getWidth(), mFacePos.top * getHeight(), right * getWidth(),
                    mFacePos.bottom * getHeight(), mPaint);
        }
    }
}
