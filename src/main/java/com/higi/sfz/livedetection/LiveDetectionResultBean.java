/*
 * Holds one liveness result: the photo bytes and a reason code that getbadReason turns into a
 * message.
 */
package com.higi.sfz.livedetection;

/**
 * 活体检测结果：通过时有照片
 */
public class LiveDetectionResultBean {
    private final byte[] pic_result;
    private final String reason;

    /**
     * Package-private, so instances are created inside this package, as LiveDetection does.
     */
    LiveDetectionResultBean(byte[] pic_result, String reason) {
        this.pic_result = pic_result;
        this.reason = reason;
    }

    /**
     * @return 人脸照片（编码后的图像），未通过时为 null
     */
    public byte[] getPic_result() {
        return pic_result;
    }

    /**
     * @return 结果说明："000" 通过，"008" 超时，其余（"007"）未通过
     */
    public String getbadReason() {
        // Any code other than "000" and "008", including null, gives the not-passed message.
        if ("000".equals(reason)) {
            return "活体检测通过";
        } else if ("008".equals(reason)) {
            return "检测超时，请重试";
        }
        return "活体检测未通过，请重试";
    }
}
