package com.quameto.tools;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    /**
     * 字节数组按 UTF-8 转为字符串
     */
    public static String getString(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * 按顺序拼接多个字节数组
     */
    public static byte[] concatAll(byte[] first, byte[]... rest) {
        int len = first.length;
        for (byte[] b : rest) {
            len += b.length;
        }
        byte[] out = new byte[len];
        System.arraycopy(first, 0, out, 0, first.length);
        int off = first.length;
        for (byte[] b : rest) {
            System.arraycopy(b, 0, out, off, b.length);
            off += b.length;
        }
        return out;
    }

    /**
     * short 转两个字节，高位在前
     */
    public static byte[] getByteOfShort(short s) {
        return new byte[]{(byte) (s >> 8), (byte) s};
    }
}
