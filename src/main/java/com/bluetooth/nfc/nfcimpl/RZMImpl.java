/*
 * Turns SJ's random and the RZM bytes into an encrypted, length-prefixed record. RZM_ShuRu hashes
 * RZM with getHash, joins the Base64 hash to the random's text, encrypts that through getDNEncrypt
 * and frames the Base64 result.
 */
package com.bluetooth.nfc.nfcimpl;

import android.util.Base64;

import com.quameto.entity.ZhengShu;
import com.bluetooth.nfc.RZM;
import com.quameto.tools.ByteUtil;
import com.example.sdtverify.sdtVerify;

import java.util.Arrays;

public class RZMImpl implements RZM {
    @Override
    public byte[] RZM_ShuRu(short SJChangDu, byte[] SJ, byte[] RZM) {
        // A length mismatch, or any exception in the steps below, yields null.
        if (SJChangDu != SJ.length) {
            return null;
        }
        try {
            byte[] random = Arrays.copyOfRange(SJ, 0, 16);

            byte[] RZMHash = getHash(new String(RZM));
            String RZMAndSJS = new String(Base64.encode(RZMHash, Base64.DEFAULT)) + ByteUtil.getString(random);

            byte[] RzmResult = getDNEncrypt(RZMAndSJS).getBytes();

            // The frame is a 2-byte length of the result, the result itself, then 2 bytes from the
            // short 0.
            byte[] RzmResultLengthByte = ByteUtil.getByteOfShort((short) RzmResult.length);
            byte[] baoliuByte = ByteUtil.getByteOfShort((short) 0);
            return ByteUtil.concatAll(RzmResultLengthByte, RzmResult, baoliuByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用SM4加密算法进行DN明文加密
     */
    private String getDNEncrypt(String DN) throws Exception {

        sdtVerify sdt = new sdtVerify();

        ZhengShu zhengShu = new ZhengShu();
        byte[] encryptCert = zhengShu.getCertIdJM();
        byte[] envData = sdt.encryptEnvelop("SM4_ECB", encryptCert, DN.getBytes());

        // Base64.DEFAULT adds line breaks, and these count toward the length that RZM_ShuRu
        // writes.
        return new String(Base64.encode(envData, Base64.DEFAULT));
    }

    private byte[] getHash(String RZM) throws Exception {
        sdtVerify sdt = new sdtVerify();
        return sdt.getHashData("SM3", RZM.getBytes());
    }

}
