/*
 * Runs one identity check against a card. It splits the caller's data area into a challenge, a
 * scheme and a signature, then reads the card through NfcIdentify.GetIDCardData. If asked, it
 * verifies the signature over the first 18 bytes. It then packs the outcome into a ResultModel. On
 * a verified, successful read, the hex identity block, challenge, scheme and protected response
 * are joined, sealed in an SM4_ECB envelope and appended to the map data.
 */
package com.quameto.nfc.nfcimpl;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.util.Base64;

import com.example.sdtverify.sdtVerify;
import com.quameto.entity.ResultModel;
import com.quameto.entity.ZhengShu;
import com.quameto.nfc.ID;
import com.quameto.nfcidcard.NfcIdentify;
import com.quameto.tools.ByteUtil;

import java.io.IOException;
import java.util.Arrays;

public class IDImpl implements ID{

    private String fileName;
    public NfcAdapter nfcAdapter;

    private ResultModel resultModel;

    /**
     * Fixed sizes passed to the card read; they match the 16 challenge bytes and 2 scheme bytes
     * cut from SJ.
     */
    private short cRandLen = 16;                           // 挑战数据长度
    private short cSchemeLen = 2;                           // 公钥模数方案长度

    /**
     * One-element arrays serve as output parameters that GetIDCardData fills in place on each
     * call. The buffer sizes match what it copies: 285 map bytes, 44 identity bytes (4+8+16+16)
     * and 50 EnRand bytes (16+2+32).
     */
    private String[] sMapCardName = new String[1];             // 地图号
    private short[] cMapCardLen = new short[1];				// 地图数据长度
    private byte[]  cMapCard = new byte[285];			// 地图数据

    private short[] cIDCardDataLen = new short[1];			// 身份数据
    private byte[]  cIDCardData = new byte[44];			// 身份数据

    private short[] cEnRandLen = new short[1];				// EnRand 数据区
    private byte[]  cEnRand = new byte[50];
    private byte[] re = null;

    /**
     * 读卡，身份认证处理
     *
     * @param tag         芯片
     * @param SJChangDu   数据区长度 --数据转换成字节数组后的长度
     * @param SJ          数据区 --数据转换成Base64字节数组
     * @param YQResult    是否需要验签
     */
    @Override
    public ResultModel ID_YanZheng(Tag tag, short SJChangDu, byte[] SJ,boolean YQResult) {
        // A declared length that differs from the array length returns null. SJ must also hold at
        // least 18 bytes, or the signature slice throws. For example, an 82-byte SJ yields a
        // 64-byte signature over bytes 0 to 17.
        if (SJChangDu != SJ.length) {
            return null;
        }
        byte[] cRand = Arrays.copyOfRange(SJ, 0, 16);
        byte[] cScheme = Arrays.copyOfRange(SJ, 16, 18);
        byte[] data = Arrays.copyOfRange(SJ, 0, 18);
        byte[] sign = Arrays.copyOfRange(SJ, 18, SJ.length);
        // Only two codes lead to success branches: 0 (read complete with map file) and 5 (no map
        // file found).
        int result = NfcIdentify.GetIDCardData(tag, cRandLen, cRand, cSchemeLen, cScheme, sMapCardName, cMapCardLen, cMapCard, cIDCardDataLen, cIDCardData, cEnRandLen, cEnRand);
        // Hex of the 44 identity bytes gives 88 characters and hex of the 50-byte EnRand gives
        // 100; only dn goes back unencrypted.
        String dataOneString = byteToString(cIDCardData) + ByteUtil.getString(cRand) + ByteUtil.getString(cScheme) + byteToString(cEnRand);
        String dn = byteToString(cIDCardData);

        if(YQResult){//需要验签
            boolean signresult=false;
            try {
                System.out.println("开始验签");
                signresult=signVerify(data,sign);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // A bad signature gives status 1 with YQResult false, unlike the card-failure branch
            // below, which sets YQResult true.
            if(!signresult){//如果验签失败
                resultModel = new ResultModel();
                resultModel.setStatus(1);
                resultModel.setYQResult(false);
                return resultModel;
            }

            if(result == 0) {//获取到地图文件
                fileName = sMapCardName[0];
                try {
                    byte[] dnEncrypt = getDNEncrypt(dataOneString);
                    re = ByteUtil.concatAll(cMapCard, dnEncrypt);
                    resultModel = new ResultModel();
                    resultModel.setWeZName(fileName);
                    resultModel.setIDData(re);
                    resultModel.setStatus(result);
                    resultModel.setDn(dn);
                    return resultModel;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result == 5) {//没有地图文件
                try {
                    byte[] dnEncrypt = getDNEncrypt(dataOneString);
                    re = ByteUtil.concatAll(cMapCard, dnEncrypt);
                    resultModel = new ResultModel();
                    resultModel.setWeZName(sMapCardName[0]);
                    resultModel.setIDData(re);
                    resultModel.setStatus(2);
                    resultModel.setDn(dn);
                    return resultModel;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                resultModel = new ResultModel();
                resultModel.setStatus(1);
                resultModel.setYQResult(true);
                System.out.println("获取ＤＮ码失败！！");
                return resultModel;
            }
        }else {//不需要验签
            if(result == 0) {//获取到地图文件
                try {
                    resultModel = new ResultModel();
                    resultModel.setDn(dn);
                    resultModel.setStatus(result);
                    return resultModel;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result == 5) {//没有地图文件
                try {
                    resultModel = new ResultModel();
                    resultModel.setStatus(2);
                    resultModel.setDn(dn);
                    return resultModel;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                resultModel = new ResultModel();
                resultModel.setStatus(1);
                System.out.println("获取ＤＮ码失败！！");
                return resultModel;
            }
        }
        // Reached only when an exception is caught inside a success branch.
        return null;
    }


    /**
     * Uppercase hex, two characters per byte, no separators.
     */
    private String byteToString(byte[] ba) {
        String s = "";
        for (int i = 0; i < ba.length; i++) {
            s += String.format("%02X", ba[i]);
        }
        return s;
    }

    /**
     * DN码数字信封加密
     */
    private byte[] getDNEncrypt(String DN) throws Exception {
        sdtVerify sdt=new sdtVerify();
        ZhengShu zhengShu = new ZhengShu();
        byte[] encryptCert = zhengShu.getCertIdJM();
       // Base64.DEFAULT inserts line breaks, so the returned bytes contain newline characters.
       return  Base64.encode(sdt.encryptEnvelop("SM4_ECB", encryptCert,	DN.getBytes()), Base64.DEFAULT);
    }


    /**
     * 验签验证
     * @param data  签名前的数据
     * @param sign 数据的签名
     * @throws IOException
     */
    public boolean signVerify(byte[] data,byte[] sign) throws IOException {
        // Returns true only when Verify returns 0 against the certificate from getCertIdYQ.
        sdtVerify sdt = new sdtVerify();
        int dataLen = data.length;
        int signlen = sign.length;
        ZhengShu zhengShu = new ZhengShu();
        byte[] signCert = zhengShu.getCertIdYQ();
        int ret =sdt.Verify(signCert,  data, dataLen, sign, signlen);
        if (ret==0) {
            System.out.println("验签成功.........");
            return true;
        } else {
            System.out.println("验签失败");
            return false;
        }
    }


}
