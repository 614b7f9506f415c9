/*
 * Turns a user-entered code into an encrypted submission. The code is SM3-hashed, and the Base64
 * digest is joined with the first 16 bytes of the data area. That string is sealed in an SM4_ECB
 * envelope, then framed with a short length prefix and a trailing zero short.
 */
package com.quameto.nfc.nfcimpl;

import android.util.Base64;

import com.example.sdtverify.sdtVerify;
import com.quameto.entity.ZhengShu;
import com.quameto.nfc.RZM;
import com.quameto.tools.ByteUtil;

import java.util.Arrays;

public class RZMImpl implements RZM {
    @Override
    public byte[] RZM_ShuRu(short SJChangDu, byte[] SJ, byte[] RZM) {
        // Null is returned on a length mismatch and on any exception in the steps below.
        if (SJChangDu != SJ.length) {
            return null;
        }
        try {
            byte[] random = Arrays.copyOfRange(SJ, 0, 16);
            // new String and getBytes use the platform default charset, so the digest of non-ASCII
            // codes depends on it.
            byte[] RZMHash = getHash(new String(RZM));
            String RZMAndSJS = new String(Base64.encode(RZMHash, Base64.DEFAULT)) + ByteUtil.getString(random);
            byte[] RzmResult =  getDNEncrypt(RZMAndSJS);
            byte[] RzmResultLengthByte = ByteUtil.getByteOfShort((short)RzmResult.length);
            byte[] baoliuByte = ByteUtil.getByteOfShort((short)0);
            return ByteUtil.concatAll(RzmResultLengthByte,
                    RzmResult,baoliuByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 认证码输入 加密
     */
    private byte[] getDNEncrypt(String DN) throws Exception {
        sdtVerify sdt=new sdtVerify();
        ZhengShu zhengShu = new ZhengShu();
        byte[] encryptCert = zhengShu.getCertIdJM();
        return  Base64.encode(sdt.encryptEnvelop("SM4_ECB", encryptCert,	DN.getBytes()), Base64.DEFAULT);
    }


    /**
     * Sm3摘要(用户输入RZM)
     */
    private byte[] getHash(String RZM) throws Exception {
        sdtVerify sdt=new sdtVerify();
        return sdt.getHashData("SM3", RZM.getBytes());
    }

}
