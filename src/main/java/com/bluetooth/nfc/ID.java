package com.bluetooth.nfc;

import com.bluetooth.entity.ResultModel;
import com.quameto.bluetoothdn.BluetoothApi;

/**
 * 身份认证（蓝牙读卡器）
 */
public interface ID {

    /**
     * 身份认证处理
     * @param bt          已连接的蓝牙读卡器
     * @param SJChangDu   数据区长度 --数据转换成字节数组后的长度
     * @param SJ          数据区 --数据转换成Base64字节数组
     * @param YQResult    是否需要验签
     */
    ResultModel ID_YanZheng(BluetoothApi bt, short SJChangDu, byte[] SJ, boolean YQResult);
}
