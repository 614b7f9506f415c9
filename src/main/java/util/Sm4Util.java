/*
 * Wraps BaseUtil's SM4 routines for strings: encoding turns UTF-8 text into hex of padded
 * ciphertext, BaseUtil.g_SALT and an SM3 digest, while decoding checks that digest, decrypts and
 * trims the text, giving null on failure.
 */
package util;

public class Sm4Util {

    /**
     * @Description:sm4加密
     * @param jsonStr 待加密的字符串
     * @param SmKey 十六进制密钥
     * @return 十六进制密文
     */
    public static String getEncodePrivate(String jsonStr ,String SmKey) {
        byte[] cPrivate = ByteUtil.getByteOfStringUTF_8(jsonStr);
        byte[] dk = ByteUtil.hexStringToByte(SmKey);
        int len = cPrivate.length;
        // Rounds up to a multiple of 16, e.g. 20 bytes becomes 32, so the buffer below fits
        // EnPrivate's 32 + 52 = 84 bytes.
        if ((len % 16 != 0)) {
            len = (cPrivate.length / 16 + 1) * 16;
        }
        // 补齐后的数据 + salt(20) + sm3(32)
        byte[] outEncode = new byte[len + 52];
        BaseUtil.EnPrivate(cPrivate, cPrivate.length, outEncode, BaseUtil.g_SALT, dk);
        if (outEncode.length < 0) {
            System.out.println("加密数据失败:(" + outEncode.length + ")");
        }
        return ByteUtil.bytesToHexString(outEncode);
    }

    /**
     * @Description:sm4解密
     * @param base16jsonStr 十六进制密文
     * @param SmKey 十六进制密钥
     * @return 解密后的字符串，校验失败或密文有误时为 null
     */
    public static String getDecodePrivate(String base16jsonStr,String SmKey){
        String outJsonStr="";
        try {
            byte[] decodePrivate = ByteUtil.hexStringToByte(base16jsonStr);
            byte[] dk = ByteUtil.hexStringToByte(SmKey);
            byte[] outDecodePrivate = new byte[decodePrivate.length];
            int delen = BaseUtil.DePrivate(decodePrivate, decodePrivate.length, outDecodePrivate, dk);
            // DePrivate returns -1 when the recomputed digest differs from the last 32 bytes,
            // before any decryption.
            if (delen < 0) {
                System.out.println("解密失败:");
                return null;
            }
            // trim drops the zero padding left in the oversized buffer, since those bytes are
            // below U+0020.
            outJsonStr= ByteUtil.getString(outDecodePrivate).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return outJsonStr;
    }
}
