/*
 * Starts LiveDectActivity from a fragment with the blink and mouth steps, and turns the result
 * Bundle it returns into a LiveDetectionResultBean.
 */
package com.higi.sfz.livedetection;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.megvii.livenessdetection.ui.LiveDectActivity;

/**
 * 活体检测：启动检测页面，读取其结果
 */
public class LiveDetection {
    /**
     * The caller's onActivityResult must match this code before calling getLiveDetectionResult,
     * which itself ignores requestCode and resultCode.
     */
    public static final int REQUEST_CODE = 1001;
    /** 检测动作，依次进行 */
    private static final String[] DETECTION_STEPS = {"BLINK", "MOUTH"};

    public static void startLiveDetection(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), LiveDectActivity.class);
        intent.putExtra("detection_type", DETECTION_STEPS);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * @return 检测结果，从不为 null；没有结果时按未通过（"007"）处理
     */
    public static LiveDetectionResultBean getLiveDetectionResult(int requestCode, int resultCode, Intent data) {
        Bundle result = data == null ? null : data.getBundleExtra("result");
        if (result == null) {
            return new LiveDetectionResultBean(null, "007");
        }
        // The photo is kept only when check_pass is true; the reason string is passed on in both
        // cases.
        byte[] pic = result.getBoolean("check_pass") ? result.getByteArray("pic_result") : null;
        return new LiveDetectionResultBean(pic, result.getString("check_nopass_reason"));
    }
}
