package com.megvii.livenessdetection;

/**
 * Stand-in for the face engine's settings (see Detector): how long one step may take.
 */
public class DetectionConfig {
    final long timeout;

    private DetectionConfig(long timeout) {
        this.timeout = timeout;
    }

    public static class Builder {
        public DetectionConfig build() {
            return new DetectionConfig(10000);
        }
    }
}
