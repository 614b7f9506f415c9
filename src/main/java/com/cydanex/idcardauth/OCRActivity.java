/*
 * Scans both sides of an ID card from the back camera preview and returns the name, number and
 * validity to the caller. The preview starts once the TextureView surface is available; every
 * frame goes to AdvancedSDK, and a usable front result and a usable back result are each kept
 * until both are present. The three values are then put into the result intent under the OcrUtil
 * keys, which OcrUtil.getIDcardResult reads back, and the activity finishes. onPause releases the
 * camera.
 */
package com.cydanex.idcardauth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.widget.TextView;

import com.higi.sfz.service.OcrUtil;
import com.pelrofen.idcardscan.sdk.AdvancedSDK;
import com.pelrofen.idcardscan.sdk.ResultData;

/**
 * 身份证扫描：后置摄像头的每一帧交给 AdvancedSDK，正面（姓名、号码）与背面（有效期限）都识别后返回
 */
public class OCRActivity extends Activity implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {
    private final AdvancedSDK mSdk = new AdvancedSDK();
    private Camera mCamera;
    private TextView mPrompt;
    private ResultData mFront;
    private ResultData mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);
        mPrompt = (TextView) findViewById(R.id.ocr_prompt);
        ((TextureView) findViewById(R.id.ocr_textureview)).setSurfaceTextureListener(this);
        updatePrompt();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            mCamera = Camera.open();
            mCamera.setPreviewTexture(surface);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            mPrompt.setText("打开摄像头失败");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        ResultData result = mSdk.recognizePreview(data, size.width, size.height);
        // Frames in which no card is recognized give null and change nothing.
        if (result == null) {
            return;
        }
        // A front result is kept only with both name and number, a back result only with a
        // validity; a later usable result of the same side replaces the earlier one.
        if (result.isFront() && !TextUtils.isEmpty(result.getName()) && !TextUtils.isEmpty(result.getId())) {
            mFront = result;
        } else if (!result.isFront() && !TextUtils.isEmpty(result.getValidity())) {
            mBack = result;
        }
        updatePrompt();
        // The sides may arrive in either order, but the prompt asks for the front until mFront is
        // set.
        if (mFront != null && mBack != null) {
            Intent intent = new Intent();
            intent.putExtra(OcrUtil.EXTRA_NAME, mFront.getName());
            intent.putExtra(OcrUtil.EXTRA_ID_CARD_NUM, mFront.getId());
            intent.putExtra(OcrUtil.EXTRA_VALIDITY, mBack.getValidity());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void updatePrompt() {
        mPrompt.setText(mFront == null ? "请将身份证正面放入取景框" : "请将身份证背面放入取景框");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before stopping so frames no longer reach onPreviewFrame,
            // and mCamera is set to null so a second onPause does nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the surface itself; the camera is released
        // in onPause, not here.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
