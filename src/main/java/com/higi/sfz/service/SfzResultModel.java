/*
 * Holds one parsed server reply; SfzService.request sets the package-private fields straight from
 * the JSON, and callers read them through the getters.
 */
package com.higi.sfz.service;

import java.io.Serializable;

/**
 * 认证服务器的应答
 */
public class SfzResultModel implements Serializable {
    byte[] randomResponseDateByte;  // 挑战数据：随机数(16) + 策略(2) + 服务器签名
    String identityResult;          // 两位：DN 比对结果、人像比对结果，"0" 为通过
    String retCode;                 // "0" 为成功
    String message;

    /**
     * Null when the reply has no random field.
     */
    public byte[] getRandomResponseDateByte() {
        return randomResponseDateByte;
    }

    public String getIdentityResult() {
        return identityResult;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }
}
