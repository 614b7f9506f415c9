package com.megvii.livenessdetection.ui.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.megvii.livenessdetection.Detector;

import java.util.Locale;

/**
 * 提示音：res/raw 下按动作名（小写）命名
 */
public class IMediaPlayer {
    private final Context mContext;
    private MediaPlayer mMediaPlayer;

    public IMediaPlayer(Context context) {
        mContext = context;
    }

    public int getSoundRes(Detector.DetectionType type) {
        return mContext.getResources().getIdentifier(type.name().toLowerCase(Locale.US), "raw", mContext.getPackageName());
    }

    public void doPlay(int rawId) {
        doPlay(rawId, null);
    }

    /**
     * 播放提示音，播完后回调 listener；没有声音可放时立即回调
     */
    public void doPlay(int rawId, MediaPlayer.OnCompletionListener listener) {
        close();
        mMediaPlayer = rawId == 0 ? null : MediaPlayer.create(mContext, rawId);
        if (mMediaPlayer == null) {
            if (listener != null) {
                listener.onCompletion(null);
            }
            return;
        }
        mMediaPlayer.setOnCompletionListener(listener);
        mMediaPlayer.start();
    }

    /**
     * 停止当前的提示音
     */
    public void reset() {
        close();
    }

    public void close() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
