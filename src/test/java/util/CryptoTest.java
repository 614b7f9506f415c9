/*
 * Robolectric tests of the util crypto helpers and of the auth-code sealing in both NFC SDKs. SM3
 * and SM4 outputs are compared with fixed hex vectors. Sm4Util's encoding must round-trip and
 * reject an altered text. Each RZM implementation must seal the hashed code with the challenge
 * into an envelope that AuthServer.openEnvelope opens, without printing the hash.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.higi.sfz.server.AuthServer;
import com.quameto.nfc.RZM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    /**
     * 32 hex digits, decoded to the 16-byte SM4 key that is also used as the plaintext block
     * below.
     */
    private static final String KEY = "0123456789ABCDEFFEDCBA9876543210";

    @Test
    public void sm3AndSm4MatchTheStandardsVectors() {
        byte[] hash = new byte[32];
        // Length 3 covers all of "abc", so the whole message is hashed, not a prefix.
        Sm3.csum("abc".getBytes(), 3, hash);
        assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0", ByteUtil.bytesToHexString(hash));
        // "abcd" repeated 16 times is exactly 64 bytes, one full SM3 block.
        Sm3.csum("abcd".repeat(16).getBytes(), 64, hash);
        assertEquals("DEBE9FF92275B8A138604889C18E5A4D6FDB70E5387E5765293DCBA39C0C5732", ByteUtil.bytesToHexString(hash));

        byte[] key = ByteUtil.hexStringToByte(KEY);
        byte[] block = new byte[16];
        Sm4 sm4 = new Sm4(Mem.ba2ia(key, key.length, false), 1);
        // The key bytes are encrypted as the plaintext under themselves, giving the expected
        // ciphertext.
        sm4.Encrypt(key, block);
        assertEquals("681EDF34D206965E86B3E94F536E4246", ByteUtil.bytesToHexString(block));
        // Decrypt gets a clone because block is also its output buffer.
        sm4.Decrypt(block.clone(), block);
        assertArrayEquals(key, block);
    }

    @Test
    public void sensitiveDataOpensBackAndATamperedTextFailsTheCheck() {
        String json = "{\"idNumber\":\"110101199001011234\",\"name\":\"张三\"}";
        String sealed = Sm4Util.getEncodePrivate(json, KEY);
        assertEquals(json, Sm4Util.getDecodePrivate(sealed, KEY));

        // The first character becomes '0' or '1', whichever differs from it, so the text always
        // changes and decoding is expected to give null.
        String tampered = (sealed.charAt(0) == '0' ? "1" : "0") + sealed.substring(1);
        assertNull(Sm4Util.getDecodePrivate(tampered, KEY));
    }

    @Test
    public void authCodeIsHashedAndSealedWithTheChallengeForTheServer() throws Exception {
        // 27 ASCII bytes; the expected envelope below holds only the first 16, after the code's
        // hash and a newline.
        byte[] challenge = "AbCdEfGhJkMnPqRs01signature".getBytes(StandardCharsets.US_ASCII);
        byte[] code = "123456".getBytes();
        String hash = Base64.encodeToString(new com.example.sdtverify.sdtVerify().getHashData("SM3", code), Base64.NO_WRAP);
        String expected = hash + "\nAbCdEfGhJkMnPqRs";
        // The second entry adapts the bluetooth RZMImpl to the RZM interface with a lambda, so one
        // loop checks both implementations.
        RZM[] sdks = {new com.quameto.nfc.nfcimpl.RZMImpl(), (s, sj, c) -> new com.bluetooth.nfc.nfcimpl.RZMImpl().RZM_ShuRu(s, sj, c)};
        for (RZM sdk : sdks) {
            PrintStream stdout = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // System.out is swapped for a buffer during the call and restored in finally, so the
            // test can assert the hash never reaches standard output.
            System.setOut(new PrintStream(printed, true));
            byte[] out;
            try {
                out = sdk.RZM_ShuRu((short) challenge.length, challenge, code);
            } finally {
                System.setOut(stdout);
            }
            assertFalse("the code's hash is logged", printed.toString().contains(hash));
            // The first two bytes give the sealed length, high byte first: 0x01 0x2C gives 300.
            int len = (out[0] & 0xff) << 8 | out[1] & 0xff;
            // The output is expected to be the 2 length bytes, the sealed part and exactly 2
            // trailing bytes.
            assertEquals(out.length, 2 + len + 2);
            byte[] sealed = Arrays.copyOfRange(out, 2, 2 + len);
            // The sealed part is Base64 text; decoding it yields the envelope, which must open to
            // the hash, a newline and the challenge's first 16 bytes.
            assertEquals(expected, AuthServer.openEnvelope(Base64.decode(sealed, Base64.DEFAULT)));
            // Passing a length one short of the challenge's must make the call return null.
            assertNull(sdk.RZM_ShuRu((short) (challenge.length - 1), challenge, code));
        }
    }
}
