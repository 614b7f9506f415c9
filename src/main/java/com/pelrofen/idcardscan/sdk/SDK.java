package com.pelrofen.idcardscan.sdk;

/**
 * 身份证识别入口：每一帧预览画面交给 recognize，由具体实现（AdvancedSDK）识别。
 */
public abstract class SDK {

    /**
     * @param imgData 预览帧（NV21）
     * @return 识别结果，没有识别到身份证时为 null
     */
    public ResultData recognizePreview(byte[] imgData, int width, int height) {
        return recognize(imgData, width, height);
    }

    protected abstract ResultData recognize(byte[] imgData, int width, int height);
}
