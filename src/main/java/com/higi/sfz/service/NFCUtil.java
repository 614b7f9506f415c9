/*
 * Reads an ID card over NFC in two steps: read stores the activity, challenge and callback in
 * static fields, and readTag, called by MainActivity when a tag arrives, uses whatever was stored
 * last. The card is read on a new thread, SfzService.keepCardData keeps its identity data, and the
 * callback runs on the UI thread of the stored activity.
 */
package com.higi.sfz.service;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.higi.sfz.nfc.NFCCallback;
import com.quameto.entity.ResultModel;
import com.quameto.nfc.nfcimpl.IDImpl;

/**
 * NFC 读身份证：read 准备读卡，贴近的身份证经前台调度到达 MainActivity，再由 readTag 读取
 */
public class NFCUtil {
    private static NfcAdapter nfcAdapter;
    private static Activity mActivity;
    private static byte[] mRandomNum;
    private static NFCCallback mCallback;

    public static boolean isHaveNFC(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    /**
     * @return 0 没有NFC，1 已打开，2 未打开
     */
    public static int isNFCEnable(Context context) {
        // For example, a device whose NFC is switched off in settings gives 2.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter == null) {
            return 0;
        }
        return adapter.isEnabled() ? 1 : 2;
    }

    public static void init(Activity activity) {
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    }

    /**
     * 准备读卡：下一张贴近的身份证用挑战数据 randomNum 读取，结果在主线程交给 callback
     */
    public static void read(Activity activity, byte[] randomNum, NFCCallback callback) {
        mActivity = activity;
        mRandomNum = randomNum;
        mCallback = callback;
    }

    /**
     * 停止前台调度
     */
    public static void close(Activity activity) {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * 读取贴近的身份证（后台线程）
     */
    public static void readTag(final Tag tag) {
        // The fields are copied before the thread starts, so a later read call does not change a
        // read already in progress.
        final Activity activity = mActivity;
        final byte[] randomNum = mRandomNum;
        final NFCCallback callback = mCallback;
        // With no earlier read call there is no callback, and the tag is ignored.
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResultModel result = new IDImpl().ID_YanZheng(tag, (short) randomNum.length, randomNum, true);
                // Status 0 or 2 counts as success, and the identity data then goes to SfzService
                // for the next check request.
                final boolean success = SfzService.keepCardData(result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(result.getDn());
                        } else if (result != null && !result.isYQResult()) {
                            callback.onFail("挑战数据验签失败");
                        } else {
                            callback.onFail("读取身份证失败，请重试");
                        }
                    }
                });
            }
        }).start();
    }
}
