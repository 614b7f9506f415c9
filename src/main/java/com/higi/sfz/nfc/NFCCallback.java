/*
 * Receives the NFC read result: the DN on success, a message on failure.
 */
package com.higi.sfz.nfc;

/**
 * NFC 读卡结果，在主线程回调
 */
public interface NFCCallback {

    void onSuccess(String dn);

    void onFail(String errMsg);
}
