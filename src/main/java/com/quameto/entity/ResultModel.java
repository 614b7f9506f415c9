package com.quameto.entity;

/**
 * NFC 读卡结果
 */
public class ResultModel {
    private int status;          // 0 有地图文件，2 无地图文件，1 失败
    private boolean YQResult;    // 验签结果
    private String weZName;      // 地图文件名
    private byte[] IDData;       // 地图数据 + DN 数字信封
    private String dn;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isYQResult() {
        return YQResult;
    }

    public void setYQResult(boolean YQResult) {
        this.YQResult = YQResult;
    }

    public void setWeZName(String weZName) {
        this.weZName = weZName;
    }

    public byte[] getIDData() {
        return IDData;
    }

    public void setIDData(byte[] IDData) {
        this.IDData = IDData;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }
}
