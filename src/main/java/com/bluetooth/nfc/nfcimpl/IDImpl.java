/*
 * Checks a request signature and reads identity card data from a Bluetooth reader, then packs the
 * outcome into a ResultModel. ID_YanZheng splits SJ into a random, a scheme and a signature, and
 * passes the random and scheme to GetIDCardData, which fills the output buffer fields. When
 * YQResult is true, it then checks the signature with signVerify and encrypts the DN material
 * through getDNEncrypt. The reader is queried before the signature is checked, so it is called
 * even when verification then fails. The output buffers are fields shared by every call.
 */
package com.bluetooth.nfc.nfcimpl;

import android.util.Base64;

import com.bluetooth.entity.ResultModel;
import com.quameto.entity.ZhengShu;
import com.bluetooth.nfc.ID;
import com.quameto.tools.ByteUtil;
import com.example.sdtverify.sdtVerify;
import com.quameto.bluetoothdn.BluetoothApi;

import java.io.IOException;
import java.util.Arrays;

public class IDImpl implements ID {
    protected final static String TAG = "BLUETOOTH";

    private ResultModel resultModel;
    private short cRandLen = 16;
    private short cSchemeLen = 2;
    /**
     * The one-element arrays and fixed buffers are output parameters filled by GetIDCardData;
     * because they are fields, each call overwrites the previous call's contents.
     */
    private String[] sMapCardName = new String[1]; // 输出，文件名称
    private short[] cMapCardLen = new short[1]; //输出：电子证照长度
    private byte[] cMapCard = new byte[285]; // 输出，电子证照内容
    private short[] cIDCardDataLen = new short[1]; // 输出，DN明文长度
    private byte[] cIDCardData = new byte[44]; // 输出，DN明文
    private short[] cEnRandLen = new short[1]; // 输出，收发信封长度
    private byte[] cEnRand = new byte[50]; // 输出，收发信封内容

    private String fileName;
    private byte[] re = null;

    @Override
    public ResultModel ID_YanZheng(BluetoothApi bt, short SJChangDu, byte[] SJ, boolean YQResult) {
        // SJ must be exactly the declared length, otherwise null is returned before the reader is
        // called.
        if (SJChangDu != SJ.length) {
            return null;
        }

        boolean signresult = false;
        // SJ holds the random in bytes 0–15, the scheme in bytes 16–17 and the signature from byte
        // 18 on; the signature is checked against the first 18 bytes (data).
        byte[] cRand = Arrays.copyOfRange(SJ, 0, 16);
        byte[] cScheme = Arrays.copyOfRange(SJ, 16, 18);
        byte[] data = Arrays.copyOfRange(SJ, 0, 18);

        byte[] sign = Arrays.copyOfRange(SJ, 18, SJ.length);
        // result: 处理结果，返回0为成功，返回7为返回有限条数电子证照，其他为错误;
        int ret = bt.GetIDCardData(cRandLen, cRand, cSchemeLen, cScheme,
                sMapCardName, cMapCardLen, cMapCard, cIDCardDataLen,
                cIDCardData, cEnRandLen, cEnRand);

        // Only the lengths that the reader reports are data; the rest of each buffer is padding.
        byte[] idCardData = Arrays.copyOf(cIDCardData, cIDCardDataLen[0]);
        byte[] enRand = Arrays.copyOf(cEnRand, cEnRandLen[0]);
        // The plaintext is the DN's hex text, then the raw random and scheme bytes, then the
        // envelope's hex text; for example, a DN of {0x0A, 0xFF} adds the four bytes of "0AFF".
        byte[] DNData = ByteUtil.concatAll(byteToString(idCardData).getBytes(), cRand, cScheme, byteToString(enRand).getBytes());
        String dn = byteToString(idCardData);
        // With YQResult false the signature is not checked and nothing is encrypted; only the
        // status and DN are returned.
        if (YQResult) {
            try {
                System.out.println("开始验签");
                signresult = signVerify(data, sign);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (signresult) {
                // Reader code 0 gives status 0 with the file name, 7 gives status 2 without a file
                // name, and any other code gives status 1.
                if (ret == 0) {
                    fileName = sMapCardName[0];
                    resultModel = new ResultModel();
                    try {
                        byte[] dnEncrypt = getDNEncrypt(DNData);
                        // The whole 285-byte cMapCard buffer comes first, so the Base64 envelope
                        // always starts at offset 285 of IDData.
                        re = ByteUtil.concatAll(cMapCard, dnEncrypt);
                        resultModel.setWeZName(fileName);
                        resultModel.setIDData(re);
                        resultModel.setStatus(0);
                        resultModel.setDN(dn);
                        resultModel.setYQResult(true);
                        return resultModel;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ret == 7) {
                    resultModel = new ResultModel();
                    try {
                        byte[] dnEncrypt = getDNEncrypt(DNData);
                        re = ByteUtil.concatAll(cMapCard, dnEncrypt);
                        resultModel.setIDData(re);
                        resultModel.setStatus(2);
                        resultModel.setDN(dn);
                        resultModel.setYQResult(true);
                        return resultModel;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    resultModel = new ResultModel();
                    resultModel.setStatus(1);
                    resultModel.setYQResult(true);
                    return resultModel;
                }
            } else {
                // A failed or throwing signature check gives status 1 with YQResult false,
                // whatever the reader returned.
                resultModel = new ResultModel();
                resultModel.setYQResult(false);
                resultModel.setStatus(1);
                return resultModel;
            }
        } else {
            if (ret == 0) {
                try {
                    resultModel = new ResultModel();
                    resultModel.setStatus(0);
                    resultModel.setDN(dn);
                    return resultModel;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ret == 7) {
                resultModel = new ResultModel();
                try {
                    resultModel.setStatus(2);
                    resultModel.setDN(dn);
                    return resultModel;
                } catch (Exception e) {
    e.printStackTrace();
                }
            } else {
                resultModel = new ResultModel();
                resultModel.setStatus(1);
                return resultModel;
            }
        }
        // Reached only when getDNEncrypt threw, so the caller gets null rather than a ResultModel.
        return null;
    }

    /**
     * Writes each byte as two uppercase hex digits, so {0x0A, 0xFF} gives "0AFF" and an empty
     * array gives "".
     */
    private String byteToString(byte[] ba) {
        String s = "";
        for (int i = 0; i < ba.length; i++) {
            s += String.format("%02X", ba[i]);
        }
        return s;
    }

    /**
     * 使用SM4加密算法进行DN明文加密
     */
    private byte[] getDNEncrypt(byte[] DN) throws Exception {

        sdtVerify sdt = new sdtVerify();

        ZhengShu zhengShu = new ZhengShu();
        byte[] encryptCert = zhengShu.getCertIdJM();
        // The envelope is built with the certificate from getCertIdJM in "SM4_ECB" mode;
        // Base64.DEFAULT then adds line breaks, so the returned bytes include newlines.
        byte[] envData = sdt.encryptEnvelop("SM4_ECB", encryptCert, DN);
        System.out.println("envdata----------" + Arrays.toString(envData));

        return Base64.encode(envData, Base64.DEFAULT);
    }


    public boolean signVerify(byte[] data, byte[] sign) throws IOException {
        sdtVerify sdt = new sdtVerify();
        int dataLen = data.length;
        int iSignatureLen = sign.length;

        ZhengShu zhengShu = new ZhengShu();
        byte[] signCert = zhengShu.getCertIdYQ();
        // Only a return code of 0 counts as a valid signature.
        int ret = sdt.Verify(signCert, data, dataLen, sign, iSignatureLen);
        if (ret != 0) {
            System.out.println("验签失败");
            return false;
        }
        System.out.println("验签成功.........");
        return true;
    }

}
