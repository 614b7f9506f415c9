package util;

public class BaseUtil {
    // salt(20字节)，加密时附加在密文之后
    static byte[] g_SALT = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    };

    /**
     * 敏感数据解密
     *
     * @param dedata (data + salt + sm3)
     * @param dlen   //密文总长度(数据+salt(20)+sm3(32))
     * @param out    //解密出来的数据
     * @param dk     //解密密钥
     * @return 返回解密后数据长度（不包含salt），sm3校验失败返回-1
     */
    static int DePrivate(byte[] dedata, int dlen, byte[] out, byte[] dk) {
        byte[] digestOUT = new byte[32];
        Sm3.csum(dedata, dlen - 32, digestOUT);
        if (Mem.memcmp(digestOUT, 0, dedata, (dlen - 32), 32) != 0)
            return -1;
        Sm4 sm4 = new Sm4(Mem.ba2ia(dk, dk.length, false), 1);
        // 52 = salt(20) + sm3(32)
        sm4.Decrypt(Mem.sub_array(dedata, 0, dlen - 52), out);
        return dlen - 52;
    }

    /**
     * 敏感数据加密
     *
     * @param pridata //需要加密的数据
     * @param plen    //加密的数据长度
     * @param out     //加密后的数据
     * @param acSalt  //salt
     * @param dk      //加密密钥
     * @return //加密后的数据长度(按16字节补齐后的长度+20+32)
     */
    static int EnPrivate(byte[] pridata, int plen, byte[] out, byte[] acSalt, byte[] dk) {
        int len = plen;
        if ((len % 16 != 0)) {
            len = (plen / 16 + 1) * 16;
        }
        byte[] bufIn = new byte[len];
        Mem.memset(bufIn, 0, len);
        Mem.memcpy(bufIn, pridata, plen);
        Sm4 sm4 = new Sm4(Mem.ba2ia(dk, dk.length, false), 1);
        sm4.Encrypt(bufIn, out);

        Mem.memcpy(out, len, acSalt, 0, 20);
        byte[] buff = new byte[32];
        Sm3.csum(out, len + 20, buff);
        Mem.memcpy(out, len + 20, buff, 0, buff.length);
        return (len + 52);
    }
}
