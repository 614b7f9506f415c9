package com.megvii.livenessdetection;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.megvii.livenessdetection.bean.FaceInfo;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the face engine's frame (see Detector): an NV21 preview frame, with a face box in
 * its middle when its mean luma is in range.
 */
public class DetectionFrame {
    private final byte[] yuv;
    private final int width;
    private final int height;
    private final FaceInfo faceInfo;

    DetectionFrame(byte[] yuv, int width, int height) {
        this.yuv = yuv;
        this.width = width;
        this.height = height;
        long sum = 0;
        for (int i = 0; i < width * height; i++) {
            sum += yuv[i] & 0xff;
        }
        int brightness = (int) (sum / (width * height));
        if (brightness >= 60 && brightness <= 230) {
            int side = Math.min(width, height) / 2;
            faceInfo = new FaceInfo();
            faceInfo.brightness = brightness;
            faceInfo.integrity = 1;
            faceInfo.faceSize = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        } else {
            faceInfo = null;
        }
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    /**
     * @return the face box relative to the frame (0..1), null without a face
     */
    public RectF getFacePos() {
        if (faceInfo == null) {
            return null;
        }
        Rect r = faceInfo.faceSize;
        return new RectF((float) r.left / width, (float) r.top / height, (float) r.right / width, (float) r.bottom / height);
    }

    /**
     * @param size side of the square image
     * @param rect receives the face box in the frame
     * @return the face, grey, JPEG-encoded
     */
    public byte[] getCroppedFaceImageData(int size, Rect rect) {
        Rect face = faceInfo.faceSize;
        rect.set(face);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int luma = yuv[(face.top + y * face.height() / size) * width + face.left + x * face.width() / size] & 0xff;
                pixels[y * size + x] = Color.rgb(luma, luma, luma);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Mean absolute luma difference to another frame of the same size.
     */
    int difference(DetectionFrame other) {
        long sum = 0;
        for (int i = 0; i < width * height; i++) {
            sum += Math.abs((yuv[i] & 0xff) - (other.yuv[i] & 0xff));
        }
        return (int) (sum / (width * height));
    }
}
