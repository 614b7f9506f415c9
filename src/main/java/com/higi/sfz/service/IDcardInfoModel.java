/*
 * Holds the name, number and validity dates of one ID card in a single shared instance with plain
 * getters and setters.
 */
package com.higi.sfz.service;

/**
 * 身份证信息（扫描所得、用户核对后的），有效期为 yyyyMMdd
 */
public class IDcardInfoModel {
    /**
     * Every getInstance call returns this object, so a model returned by OcrUtil.getIDcardResult
     * is overwritten in place when the next scan result is read.
     */
    private static final IDcardInfoModel INSTANCE = new IDcardInfoModel();

    private String name;
    private String idCardNum;
    private String validStartDate;
    private String validEndDate;

    public static IDcardInfoModel getInstance() {
        return INSTANCE;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    public String getValidStartDate() {
        return validStartDate;
    }

    public void setValidStartDate(String validStartDate) {
        this.validStartDate = validStartDate;
    }

    public String getValidEndDate() {
        return validEndDate;
    }

    public void setValidEndDate(String validEndDate) {
        this.validEndDate = validEndDate;
    }
}
