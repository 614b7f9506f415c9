/*
 * Keeps a text log of liveness actions and failures in which each entry is one line of the form
 * "elapsed:code". Elapsed milliseconds are counted from the first entry after construction or
 * reset, so the first line always starts with "0:". For example, a BLINK followed 1500 ms later by
 * a TIMEOUT gives "0:E\n1500:t\n". All public methods are synchronized on the recorder because
 * they share the builder and the start time.
 */
package com.megvii.livenessdetection.a;

import com.megvii.livenessdetection.Detector;

/**
 * 用户动作记录器
 * 
 */
public final class ActionRecorder {

    /**
     * -1 marks that nothing has been logged yet; the first appendTimestamp replaces it with the
     * current clock.
     */
    private long startTime = -1;
    private StringBuilder log = new StringBuilder();

    /**
     * Null arguments are ignored, so they neither add a line nor start the clock.
     */
    public final synchronized void recordAction(Detector.DetectionType actionName) {
        if (actionName != null) {
            appendTimestamp();
            log.append(actionToCode(actionName));
            log.append("\n");
        }
    }

    public final synchronized void recordFailure(Detector.DetectionFailedType failureName) {
        if (failureName != null) {
            appendTimestamp();
            log.append(failureToCode(failureName));
            log.append("\n");
        }
    }

    /**
     * Callers must hold the lock, since the start time is set lazily here and both public record
     * methods reach it.
     */
    private void appendTimestamp() {
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        log.append(System.currentTimeMillis() - startTime);
        log.append(":");
    }

    /**
     * Each listed type gets a one-letter code; any type not in the switch leaves the code empty,
     * so its line holds only the timestamp and colon.
     */
    private static String actionToCode(Detector.DetectionType name) {
        String code = "";
        switch (name) {
            case NONE:
                code = "N";
                break;
            case DONE:
                code = "D";
                break;
            case BLINK:
                code = "E";
                break;
            case MOUTH:
                code = "M";
                break;
            case POS_YAW:
                code = "Y";
                break;
            case POS_YAW_LEFT:
                code = "L";
                break;
            case POS_YAW_RIGHT:
                code = "R";
                break;
            case POS_PITCH:
                code = "P";
                break;
            case POS_PITCH_UP:
                code = "U";
                break;
            case POS_PITCH_DOWN:
                code = "D";
                break;
            case AIMLESS:
                code = "A";
                break;
        }
        return code;
    }

    /**
     * Failure codes are lower-case letters; an unlisted type yields an empty code.
     */
    private static String failureToCode(Detector.DetectionFailedType name) {
        String code = "";
        switch (name) {
            case NOTVIDEO:
                code = "n";
                break;
            case ACTIONBLEND:
                code = "b";
                break;
            case TIMEOUT:
                code = "t";
                break;
            case MASK:
                code = "m";
                break;
            case TOOMANYFACELOST:
                code = "o";
                break;
            case FACELOSTNOTCONTINUOUS:
                code = "l";
                break;
            case FACENOTCONTINUOUS:
                code = "c";
                break;
        }
        return code;
    }

    /**
     * 重置记录器
     */
    public final synchronized void reset() {
        // A fresh builder and the -1 sentinel make the next entry restart timing at 0.
        log = new StringBuilder();
        startTime = -1;
    }

    @Override
    public final synchronized String toString() {
        return log.toString();
    }

}
