package com.bluetooth.nfc;

/**
 * 认证码输入处理
 */
public interface RZM {

    /**
     * 认证码输入
     * @param SJChangDu   认证码数据区长度 --数据转换为字节数组后的长度
     * @param SJ          认证码数据区 --数据转换成Base64字节数组
     * @param RZM          用户输入的认证码明文
     */
    byte[] RZM_ShuRu(short SJChangDu, byte[] SJ, byte[] RZM);
}
