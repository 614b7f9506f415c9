package util;

/**
 * C-style memory helpers over byte arrays.
 */
public class Mem {

    public static int memcmp(byte[] a, int aOff, byte[] b, int bOff, int len) {
        for (int i = 0; i < len; i++) {
            int d = (a[aOff + i] & 0xff) - (b[bOff + i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    public static void memset(byte[] b, int value, int len) {
        for (int i = 0; i < len; i++) {
            b[i] = (byte) value;
        }
    }

    public static void memcpy(byte[] dst, byte[] src, int len) {
        memcpy(dst, 0, src, 0, len);
    }

    public static void memcpy(byte[] dst, int dstOff, byte[] src, int srcOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    /**
     * 字节数组转整数数组，每4字节一个整数
     *
     * @param littleEndian true 为小端，false 为大端
     */
    public static int[] ba2ia(byte[] b, int len, boolean littleEndian) {
        int[] out = new int[len / 4];
        for (int i = 0; i < out.length; i++) {
            for (int j = 0; j < 4; j++) {
                int shift = littleEndian ? 8 * j : 24 - 8 * j;
                out[i] |= (b[i * 4 + j] & 0xff) << shift;
            }
        }
        return out;
    }

    public static byte[] sub_array(byte[] b, int off, int len) {
        byte[] out = new byte[len];
        System.arraycopy(b, off, out, 0, len);
        return out;
    }
}
