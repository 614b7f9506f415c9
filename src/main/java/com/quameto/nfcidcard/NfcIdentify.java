/*
 * Reads a card over NFC-B and derives the protected response used for identity checks.
 * GetIDCardData runs a fixed sequence: select, read the serial, read DN and MN, and build a
 * 44-byte identity block. It then SM3-hashes DN to name a map file under external storage and
 * computes Ri from the block and two fields of that file. Ri is sent hidden among four random
 * challenges, and the card's reply is combined with the caller's challenge into a 50-byte EnRand
 * block. Failing steps return distinct codes, and once connected the tag is closed in finally.
 */
package com.quameto.nfcidcard;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Environment;

import com.example.javasecapi.JSecApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Random;

/**
 * 读身份证
 *
 */
@SuppressLint("NewApi")
public class NfcIdentify {
    private final boolean LOG = false;
    private static final boolean DEBUG_WZ = false;
    private static final boolean DEBUG_TZ = false;
    private static final boolean DEBUG_DN = false;

    static final byte findCard[] = { 0x05, 0x00, 0x00 };
    static final byte selectCard[] = { 0x1D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x08, 0x01, 0x08 };
    static final byte selectFile[] = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x60, 0x02 };
    static final byte readDNMN[] = { (byte) 0x80, (byte) 0xB0, 0x00, 0x00, 0x20 };
    static final byte readSN[] = { 0x00, 0x36, 0x00, 0x00, 0x08 };

    /**
     * challenge is static; its bytes 7 to 14 are overwritten before each send, so the 15-byte
     * frame ends exactly with the 8-byte payload.
     */
    static final byte challenge[] = { 0x00, (byte) 0x88, 0x00, 0x52, 0x0A, (byte) 0xF0, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00 };

    /**
     * Shared static state: GetIDCardData sets sMapCardName, and readFile builds SMapCardPath from
     * it and fills cMapCardData. GetIDCardData then reads both, so each read overwrites the
     * previous one.
     */
    private static String sMapCardName;							// 地图号
    private static byte[]  cMapCardName;
    private static byte[]  cMapCardData;						// 地图数据
    private static String SMapCardPath;

    public static IntentFilter[] FILTERS;
    public static String[][] TECHLISTS;



    static {
        try {
            TECHLISTS = new String[][] { new String[] { IsoDep.class.getName() }, new String[] { NfcV.class.getName() },
                    new String[] { NfcF.class.getName() } };

            FILTERS = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*"), };
        } catch (Exception e) {
        }
    }

    /**
     * 获取身份证数据
     *
     * @param tag                  芯片
     * @param cRandLen             挑战数据长度
     * @param cRand                挑战数据
     * @param cSchemeLen           公钥模数方案长度
     * @param cScheme              公钥模数方案
     * @param sMapCardNameOut      地图文件路径（输出）
     * @param cMapCardLen          地图数据长度
     * @param cMapCard             地图数据
     * @param cIDCardDataLen       身份数据长度
     * @param cIDCardData          身份数据
     * @param cEnRandLen           EnRand 数据区长度
     * @param cEnRand              EnRand 数据区
     */
    public static int GetIDCardData(Tag tag, short cRandLen, byte[] cRand, short cSchemeLen, byte[] cScheme, String[] sMapCardNameOut
            , short[] cMapCardLen, byte[] cMapCard, short[] cIDCardDataLen, byte[] cIDCardData
            , short[] cEnRandLen, byte[] cEnRand) {

        byte[] recv;
        JSecApi jsecapi = new JSecApi();

        byte[] DN = new byte[16];
        byte[] MN = new byte[16];
        byte[] SN = new byte[8];
        byte[] IIN = new byte[4];
        byte[] IDRiResp = new byte[8];

        // pucDN takes the identity block for RiCalc; pucHDn and pucHTxt take 32-byte map fields;
        // pucRi receives the 8-byte Ri.
        byte[] pucDN = new byte[44];
        byte[] pucHDn = new byte[32];
        byte[] pucHTxt = new byte[32];
        byte[] pucScheme = new byte[2];
        byte[] pucRi = new byte[8];
        byte[] pucHN = new byte[32];

        // Code 9 means the tag does not expose NfcB.
        NfcB nfcB = NfcB.get(tag);
        if (null == nfcB) {
            return 9;
        }

        try {
            nfcB.connect();
            // The first 4 application-data bytes become the IIN. An IOException here or from
            // connect ends with code 1.
            byte[] byApplicationData = nfcB.getApplicationData();

            // 应用数据前4字节作为IIN
            System.arraycopy(byApplicationData, 0, IIN, 0, 4);

            // 0. select master file （选主目录）
            try {
                // A failure here is only logged; the sequence still continues to the file select.
                nfcB.transceive(selectCard);
            } catch (IOException e) {
                System.out.println("selectFile Transceive failed!");
                e.printStackTrace();
            }

            // 1.select file (选文件)
            try {
                recv = nfcB.transceive(selectFile);

                // Each reply must end with status 90 00. Here the reply is just those two bytes,
                // and failure gives 2.
                if (recv.length < 2)
                    return 2;
                else {
                    int sw1 = recv[0] & 0xff;
                    if (!(sw1 == 0x90 && recv[1] == 0x00))
                        return 2;
                }
            } catch (IOException e) {
                System.out.println("selectFile Transceive failed!");
                e.printStackTrace();
                return 2;
            }

            // 2. 读取卡号
            try {
                recv = nfcB.transceive(readSN);

                // The reply is 8 serial bytes followed by the status at indexes 8 and 9; failure
                // gives 3.
                if (recv.length < 10)
                    return 3;
                else {
                    int sw1 = recv[8] & 0xff;
                    if (!(sw1 == 0x90 && recv[9] == 0x00))
                        return 3;
                }
                System.arraycopy(recv, 0, SN, 0, 8);
            } catch (IOException e) {
                System.out.println("readSN Transceive failed!");
                e.printStackTrace();
                return 3;
            }

            // 3.读 DN 和 MN
            try {
                recv = nfcB.transceive(readDNMN);

                // The reply is 16 DN bytes, 16 MN bytes and the status at 32 and 33; failure gives
                // 4.
                if (recv.length < 34)
                    return 4;
                else {
                    int sw1 = recv[32] & 0xff;
                    if (!(sw1 == 0x90 && recv[33] == 0x00))
                        return 4;
                }
                System.arraycopy(recv, 0, DN, 0, 16);
                System.arraycopy(recv, 16, MN, 0, 16);

            } catch (IOException e) {
                System.out.println("readDNMN Transceive failed!");
                e.printStackTrace();
                return 4;
            }

            // Identity block layout: IIN 0-3, SN 4-11, DN 12-27, MN 28-43.
            System.arraycopy(IIN, 0, cIDCardData, 0, 4);    //读取到的IIN
            System.arraycopy(SN, 0, cIDCardData, 4, 8);    //读取到的SN
            System.arraycopy(DN, 0, cIDCardData, 12, 16);  //读取到的DN
            System.arraycopy(MN, 0, cIDCardData, 28, 16);   //读取到的MN

            cIDCardDataLen[0] = 44;

            try {
				/* 地图号由DN做SM3摘要（十六进制编码） */
                cMapCardName = jsecapi.getHashData("SM3", DN);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // If hashing threw, cMapCardName keeps its earlier value, or is null on first use,
            // which yields the name text null.
            sMapCardName = ByteArrayToHexString(cMapCardName);

            try {
                // A missing file returns 5 before any challenge is sent. cMapCardLen gets the full
                // file length, but only 285 bytes are copied, so the file must hold at least that
                // many.
                if (readFile()) {
                    cMapCardLen[0] = (short) cMapCardData.length;
                    System.arraycopy(cMapCardData, 0, cMapCard, 0, 285);

                    sMapCardNameOut[0] = SMapCardPath;//对*****.wz命名
                } else {
                    return 5;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            System.arraycopy(cIDCardData, 0, pucDN, 0, 44);

            // Ri inputs come from fixed offsets in the map data: 32 bytes at 147 and 32 at 179.
            System.arraycopy(cMapCardData, 147, pucHDn, 0, 32);
            System.arraycopy(cMapCardData, 179, pucHTxt, 0, 32);

            System.arraycopy(cScheme, 0, pucScheme, 0, 2);

            // A non-zero result from RiCalc gives 6.
            if (JSecApi.RiCalc(pucDN, pucHDn, pucHTxt, pucScheme, pucRi) == 0) {

                Random random = new SecureRandom();
                byte[] rand = new byte[33];

                // nextInt(128) keeps each byte in 0..127, so rand[0] % 5 is never negative. For
                // example, rand[0] = 37 gives number 2. Rounds 0, 1, 3 and 4 then send decoys from
                // rand offsets 1, 9, 17 and 25, using all 33 bytes.
                for (int i = 0; i < 33; i++) {
                    rand[i] = (byte) (random.nextInt(128));
                }

                // 5次挑战中随机一次发送真实Ri，其余发送随机数据
                int number = rand[0] % 5;
                int j = 0;
                byte[] randRi = new byte[8];

                for (int i = 0; i < 5; i++) {
                    if (i == number) {
                        try {
                            System.arraycopy(pucRi, 0, challenge, 7, 8);
                            recv = nfcB.transceive(challenge);

                            // Only the real round is checked: its reply needs 8 response bytes
                            // plus status 90 00, else 7. Decoy replies are ignored and their
                            // failures only logged.
                            if (recv.length < 10)
                                return 7;
                            else {
                                int sw1 = recv[8] & 0xff;
                                if (!(sw1 == 0x90 && recv[9] == 0x00))
                                    return 7;
                            }
                            System.arraycopy(recv, 0, IDRiResp, 0, 8);
                        } catch (IOException e) {
                            System.out.println("challenge Transceive failed!");
                            e.printStackTrace();
                            return 7;
                        }
                    } else {
                        System.arraycopy(rand, j * 8 + 1, randRi, 0, 8);
                        j++;
                        try {
                            System.arraycopy(randRi, 0, challenge, 7, 8);
                            nfcB.transceive(challenge);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // ProtectRiResp combines the caller's challenge, Ri and the card's reply into the
                // 32-byte pucHN; a non-zero result gives 8.
                if (JSecApi.ProtectRiResp(cRand, pucRi, IDRiResp, pucHN) == 0) {

                    // EnRand layout: challenge 0-15, scheme 16-17, HN 18-49, so cEnRandLen ends at
                    // 16 + 2 + 32 = 50.
                    System.arraycopy(cRand, 0, cEnRand, 0, 16);
                    cEnRandLen[0] = 16;

                    System.arraycopy(cScheme, 0, cEnRand, 16, 2);
                    cEnRandLen[0] += 2;

                    System.arraycopy(pucHN, 0, cEnRand, 18, 32);
                    cEnRandLen[0] += 32;
                } else {
                    return 8;
                }

            } else {
                return 6;
            }

            return 0;		// Sucess

        } catch (IOException e) {
            System.out.println("Error communicating with card: " + e.toString());
            e.printStackTrace();
        } finally {
            try {
                nfcB.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after an IOException not handled by an inner step, such as from connect; the
        // finally block has already closed the tag.
        return 1;
    }

    /**
     * Lowercase hex with a space after each byte; {0x0A} gives "0a ".
     */
    private static String byteToString(byte[] ba) {
        String s = "";
        for (int i = 0; i < ba.length; i++) {
            s += String.format("%02x ", ba[i]);
        }
        return s;
    }

    private static String byteToStringUpper(byte[] ba) {
        String s = "";
        for (int i = 0; i < ba.length; i++) {
            s += String.format("%02X", ba[i]);
        }
        return s;
    }

    /**
     * Uppercase hex by nibble lookup; {0x0A, (byte)0xFF} gives "0AFF". Null input returns the text
     * null instead of throwing.
     */
    public static String ByteArrayToHexString(byte[] bytes){
        char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        if (bytes == null) {
            return "null";
        }
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Expects even-length hex: "0AFF" becomes {0x0A, (byte)0xFF}. An odd length throws at charAt(i
     * + 1).
     */
    public static byte[] HexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }


    /**
     * 获取内部公共存储根路径
     */
    public static String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Builds <external storage>/CTID/<map name>.wz and reads it whole into cMapCardData. Returns
     * false when the file is absent or reading throws.
     */
    private static boolean readFile() throws Exception {

        try {

            String SDCardPath = getInnerSDCardPath();
            SMapCardPath = SDCardPath + "/CTID/" + sMapCardName + ".wz";

            File file = new File(SMapCardPath);
            if (file.exists()) {
                InputStream inputStream = new FileInputStream(file);
                cMapCardData = new byte[inputStream.available()];
                inputStream.read(cMapCardData);
                inputStream.close();
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
