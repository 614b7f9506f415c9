package com.bluetooth.entity;

/**
 * 蓝牙读卡结果：与 NFC 读卡结果相同，DN 的写法不同
 */
public class ResultModel extends com.quameto.entity.ResultModel {

    public void setDN(String dn) {
        setDn(dn);
    }
}
