package com.example.javasecapi;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * Stand-in for the JSecApi card-security library (outside code that can't be had here).
 * getHashData hands on to BouncyCastle's SM3. RiCalc and ProtectRiResp are the ID chip's own
 * secret algorithms and are not rebuilt: these plain stand-ins compute their outputs from their
 * inputs with SM3 and always succeed (0).
 */
public class JSecApi {

    public byte[] getHashData(String algorithm, byte[] data) throws Exception {
        return sm3(data);
    }

    /**
     * Fills pucRi (8 bytes) from the card data, the map file's two hashes and the scheme.
     */
    public static int RiCalc(byte[] pucDN, byte[] pucHDn, byte[] pucHTxt, byte[] pucScheme, byte[] pucRi) {
        System.arraycopy(sm3(pucDN, pucHDn, pucHTxt, pucScheme), 0, pucRi, 0, pucRi.length);
        return 0;
    }

    /**
     * Fills pucHN (32 bytes) from the challenge, Ri and the card's answer.
     */
    public static int ProtectRiResp(byte[] cRand, byte[] pucRi, byte[] IDRiResp, byte[] pucHN) {
        System.arraycopy(sm3(cRand, pucRi, IDRiResp), 0, pucHN, 0, pucHN.length);
        return 0;
    }

    private static byte[] sm3(byte[]... parts) {
        SM3Digest digest = new SM3Digest();
        for (byte[] part : parts) {
            digest.update(part, 0, part.length);
        }
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }
}
