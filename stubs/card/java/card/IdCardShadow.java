package card;

import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Bundle;

import com.quameto.tools.ByteUtil;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.util.Arrays;

/**
 * Stand-in for an ID card under NFC (a device that Robolectric can't supply): a shadow of NfcB,
 * registered with @Config(shadows = IdCardShadow.class), that answers NfcIdentify's APDUs as the
 * card would, each with 90 00: the file selection, its serial number, its DN and MN, and the
 * challenges (an answer computed from DN and the challenge with SM3). With refuseFileSelection
 * set it refuses the file selection (6A 82). tag() is the card as the phone sees it.
 */
@Implements(NfcB.class)
public class IdCardShadow extends ShadowBasicTagTechnology {
    public static final byte[] IIN = {0x10, 0x20, 0x30, 0x40};
    public static final byte[] SN = {0x4E, 0x46, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01};
    public static final byte[] DN = "NFC-CARD-DN-0001".getBytes();
    public static final byte[] MN = "NFC-CARD-MN-0001".getBytes();
    private static final byte[] OK = {(byte) 0x90, 0x00};

    public static boolean refuseFileSelection;

    public static Tag tag() {
        Bundle extras = new Bundle();
        extras.putByteArray(NfcB.EXTRA_APPDATA, IIN);
        extras.putByteArray(NfcB.EXTRA_PROTINFO, new byte[3]);
        return Tag.createMockTag(SN, new int[]{2 /* NFC_B */}, new Bundle[]{extras}, 0L);
    }

    @Implementation
    protected byte[] transceive(byte[] apdu) {
        switch (apdu[1]) {
            case (byte) 0xA4:
                return refuseFileSelection ? new byte[]{0x6A, (byte) 0x82} : OK;
            case 0x36:
                return withOk(SN);
            case (byte) 0xB0:
                return withOk(ByteUtil.concatAll(DN, MN));
            case (byte) 0x88:
                SM3Digest digest = new SM3Digest();
                digest.update(DN, 0, DN.length);
                digest.update(apdu, 7, 8);
                byte[] hash = new byte[32];
                digest.doFinal(hash, 0);
                return withOk(Arrays.copyOf(hash, 8));
            default:
                return OK;
        }
    }

    private static byte[] withOk(byte[] data) {
        return ByteUtil.concatAll(data, OK);
    }
}
