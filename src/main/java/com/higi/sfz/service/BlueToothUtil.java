/*
 * Static wrapper over one BluetoothApi: init must run first to create it, then a device is
 * connected, read with a challenge and disconnected.
 */
package com.higi.sfz.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.bluetooth.nfc.nfcimpl.IDImpl;
import com.quameto.bluetoothdn.BluetoothApi;

/**
 * 蓝牙读卡器：连接、读卡（阻塞，需在后台线程调用）、断开
 */
public class BlueToothUtil {
    private static BluetoothAdapter mAdapter;
    private static BluetoothApi mApi;

    public static void init() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mApi = new BluetoothApi();
    }

    public static boolean connectDevice(BluetoothDevice device) {
        // 搜索会拖慢连接
        if (mAdapter != null) {
            mAdapter.cancelDiscovery();
        }
        return mApi.connect(device);
    }

    /**
     * 用挑战数据读卡
     *
     * @return 读到身份证时为 true
     */
    public static boolean requestDnString(byte[] randomNum) {
        // A successful read stores the card's identity data in SfzService.cardData for the next
        // check request; the challenge length is cast to short.
        return SfzService.keepCardData(new IDImpl().ID_YanZheng(mApi, (short) randomNum.length, randomNum, true));
    }

    public static void disconnectDevice() {
        if (mApi != null) {
            mApi.disconnect();
        }
    }
}
