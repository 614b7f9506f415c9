package com.megvii.livenessdetection;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native face liveness engine (not rebuilt), computed from the frames it gets:
 * a frame holds a face when the mean luma of its Y plane lies in 60..230 (upright, centred,
 * sharp); an action step passes on the first face frame that differs from the step's first face
 * frame (mean luma difference over 10: the picture changed); a step still running after the
 * config's timeout fails with TIMEOUT. Frames that passed are kept. init only checks that a model
 * is there and does not read the config string it is handed.
 */
public class Detector {

    public enum DetectionType {
        NONE, DONE, BLINK, MOUTH, POS_YAW, POS_YAW_LEFT, POS_YAW_RIGHT, POS_PITCH, POS_PITCH_UP,
        POS_PITCH_DOWN, AIMLESS
    }

    public enum DetectionFailedType {
        NOTVIDEO, ACTIONBLEND, TIMEOUT, MASK, TOOMANYFACELOST, FACELOSTNOTCONTINUOUS, FACENOTCONTINUOUS
    }

    public interface DetectionListener {
        DetectionType onDetectionSuccess(DetectionFrame validFrame);

        void onDetectionFailed(DetectionFailedType type);

        void onFrameDetected(long timeout, DetectionFrame frame);
    }

    private final DetectionConfig config;
    private final List<DetectionFrame> validFrames = new ArrayList<DetectionFrame>();
    private DetectionListener listener;
    private boolean ready;
    private DetectionType type = DetectionType.NONE;
    private long stepStart;
    private DetectionFrame stepFirstFrame;

    public Detector(DetectionConfig config) {
        this.config = config;
    }

    public boolean init(Context context, byte[] model, String config) {
        ready = model != null && model.length > 0;
        return ready;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void changeDetectionType(DetectionType type) {
        this.type = type;
        resetAction();
    }

    public void resetAction() {
        stepStart = SystemClock.uptimeMillis();
        stepFirstFrame = null;
    }

    public void reset() {
        validFrames.clear();
        changeDetectionType(DetectionType.NONE);
    }

    public List<DetectionFrame> getValidFrame() {
        return validFrames;
    }

    public void doDetection(byte[] data, int width, int height, int rotation) {
        if (!ready || listener == null) {
            return;
        }
        DetectionFrame frame = new DetectionFrame(data.clone(), width, height);
        boolean action = type != DetectionType.NONE && type != DetectionType.DONE && type != DetectionType.AIMLESS;
        long remain = action ? config.timeout - (SystemClock.uptimeMillis() - stepStart) : 0;
        listener.onFrameDetected(remain, frame);
        if (!action) {
            return;
        }
        if (remain <= 0) {
            type = DetectionType.NONE;
            listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
        } else if (frame.getFaceInfo() != null) {
            if (stepFirstFrame == null) {
                stepFirstFrame = frame;
            } else if (frame.difference(stepFirstFrame) > 10) {
                validFrames.add(frame);
                changeDetectionType(listener.onDetectionSuccess(frame));
            }
        }
    }

    public void release() {
        ready = false;
        listener = null;
    }
}
