package com.quameto.nfc;

import android.nfc.Tag;

import com.quameto.entity.ResultModel;

/**
 * 身份认证
 */
public interface ID {

    /**
     * 身份认证处理
     * @param tag    芯片
     * @param SJChangDu   数据区长度 --数据转换成字节数组后的长度
     * @param SJ          数据区 --数据转换成Base64字节数组
     * @param YQResult   是否需要验签
     */
    ResultModel ID_YanZheng(Tag tag, short SJChangDu, byte[] SJ, boolean YQResult);
}
