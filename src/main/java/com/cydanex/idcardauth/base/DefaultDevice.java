/*
 * Integer codes for the preferred card reader, stored under the default_device preference.
 */
package com.cydanex.idcardauth.base;

/**
 * 定义默认读卡设备类型的类
 */
public class DefaultDevice {
    public static final int DEVICE_BLUETOOTH = 0; // 0
    public static final int DEVICE_NFC = 1; // 1
    public static final int DEVICE_NOT_DEFINE = -1;
}
