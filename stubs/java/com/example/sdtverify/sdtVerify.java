package com.example.sdtverify;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in for the sdtVerify library (outside code that can't be had here), handing on to
 * BouncyCastle: SM3 hashing, SM3withSM2 signature checks against a certificate's key, and the
 * SM2 + SM4 digital envelope.
 *
 * Envelope format: 2 bytes (high first) giving n, then n bytes of SM2 (C1C3C2) encryption of a
 * fresh 16-byte SM4 key with the certificate's key, then the data under that key in SM4-ECB with
 * PKCS#7 padding. The authentication server stand-in opens it.
 */
public class sdtVerify {

    public byte[] getHashData(String algorithm, byte[] data) throws Exception {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * @return 0 when the signature holds for the certificate's key, else non-zero
     */
    public int Verify(byte[] cert, byte[] data, int dataLen, byte[] sign, int signLen) {
        try {
            SM2Signer signer = new SM2Signer();
            signer.init(false, publicKey(cert));
            signer.update(data, 0, dataLen);
            return signer.verifySignature(Arrays.copyOf(sign, signLen)) ? 0 : 1;
        } catch (Exception e) {
            return -1;
        }
    }

    public byte[] encryptEnvelop(String algorithm, byte[] cert, byte[] data) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[16];
        random.nextBytes(key);
        SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2.init(true, new ParametersWithRandom(publicKey(cert), random));
        byte[] sealedKey = sm2.processBlock(key, 0, key.length);

        BufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(new SM4Engine());
        sm4.init(true, new KeyParameter(key));
        byte[] body = new byte[sm4.getOutputSize(data.length)];
        int len = sm4.processBytes(data, 0, data.length, body, 0);
        len += sm4.doFinal(body, len);

        byte[] out = new byte[2 + sealedKey.length + len];
        out[0] = (byte) (sealedKey.length >> 8);
        out[1] = (byte) sealedKey.length;
        System.arraycopy(sealedKey, 0, out, 2, sealedKey.length);
        System.arraycopy(body, 0, out, 2 + sealedKey.length, len);
        return out;
    }

    private static AsymmetricKeyParameter publicKey(byte[] cert) throws IOException {
        return PublicKeyFactory.createKey(Certificate.getInstance(cert).getSubjectPublicKeyInfo());
    }
}
