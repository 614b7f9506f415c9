/*
 * Keeps the list of liveness steps and switches the on-screen hint between two layouts. viewsInit
 * and animationInit must run before changeType, which fills the hidden layout with the step name
 * and time limit, then slides it in while the shown one slides out. Views and animations are
 * looked up by resource name at run time through get.
 */
package com.megvii.livenessdetection.ui.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.megvii.livenessdetection.Detector;

import java.util.ArrayList;

/**
 * 检测步骤与每一步的提示：两个提示轮流显示，新的从右侧进入，旧的从左侧离开
 */
public class IDetection {
    public View[] mAnimViews;
    /**
     * -1 means no hint has been switched yet; afterwards it is 0 or 1, an index into mAnimViews.
     */
    public int mCurShowIndex = -1;
    public ArrayList<Detector.DetectionType> mDetectionSteps;
    private final Context mContext;
    private final View mRootView;
    private Animation mAnimIn;
    private Animation mAnimOut;

    public IDetection(Context context, View rootView) {
        mContext = context;
        mRootView = rootView;
    }

    public void viewsInit() {
        mAnimViews = new View[]{mRootView.findViewById(get("id", "liveness_layout_first_layout")),
                mRootView.findViewById(get("id", "liveness_layout_second_layout"))};
    }

    public void animationInit() {
        mAnimIn = AnimationUtils.loadAnimation(mContext, get("anim", "rightin"));
        mAnimOut = AnimationUtils.loadAnimation(mContext, get("anim", "leftout"));
    }

    /**
     * @param types 动作名，如 "BLINK"
     */
    public void detectionTypeInit(String[] types) {
        mDetectionSteps = new ArrayList<Detector.DetectionType>();
        for (String type : types) {
            // Names must match the enum constants exactly; any other name makes valueOf throw
            // IllegalArgumentException.
            mDetectionSteps.add(Detector.DetectionType.valueOf(type));
        }
    }

    /**
     * 显示动作 type 的提示与时限（秒）
     */
    public void changeType(Detector.DetectionType type, long timeout) {
        // The layouts alternate: from -1 or 1 the next index is 0, from 0 it is 1, so successive
        // calls use 0, 1, 0, 1.
        int next = mCurShowIndex == 0 ? 1 : 0;
        ((TextView) mAnimViews[next].findViewById(get("id", "detection_step_name"))).setText(getStepName(type));
        ((TextView) mRootView.findViewById(get("id", "detection_step_timeout"))).setText(timeout + "");
        // 第一个提示已在检测开始时进入
        if (mCurShowIndex != -1) {
            mAnimViews[mCurShowIndex].startAnimation(mAnimOut);
            // The old layout is hidden and the new one shown while their animations run.
            mAnimViews[mCurShowIndex].setVisibility(View.INVISIBLE);
            mAnimViews[next].setVisibility(View.VISIBLE);
            mAnimViews[next].startAnimation(mAnimIn);
        }
        mCurShowIndex = next;
    }

    public void onDestroy() {
        // Requires viewsInit to have run, since it walks mAnimViews.
        for (View view : mAnimViews) {
            view.clearAnimation();
        }
    }

    private static String getStepName(Detector.DetectionType type) {
        switch (type) {
            case BLINK:
                return "请眨眼";
            case MOUTH:
                return "请张嘴";
            default:
                // Any other step type falls back to the hint asking for a frontal face.
                return "请保持正脸";
        }
    }

    private int get(String type, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists in this package.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
