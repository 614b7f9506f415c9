package com.quameto.bluetoothdn;

import android.bluetooth.BluetoothDevice;

import com.example.javasecapi.JSecApi;
import com.quameto.nfcidcard.NfcIdentify;
import com.quameto.tools.ByteUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Stand-in for the Bluetooth ID card reader (a device, not rebuilt) and its library, with one
 * card lying on it. connect() takes the chosen device; GetIDCardData fills the outputs as
 * NfcIdentify fills them for an NFC card: IIN, serial number, DN and MN of this card in
 * cIDCardData; the challenge, the scheme and an SM3 hash over them and the card in cEnRand; and
 * the card's map file (CTID/&lt;SM3 of DN in hex&gt;.wz on the phone's storage) in cMapCard.
 * Returns 0 with a map file, 7 without one, 1 when no reader is connected.
 */
public class BluetoothApi {
    private static final byte[] IIN = {0x00, 0x11, 0x22, 0x33};
    private static final byte[] SN = {0x42, 0x54, 0x00, 0x00, 0x00, 0x00, 0x00, 0x07};
    private static final byte[] DN = "BT-CARD-DN-00007".getBytes();
    private static final byte[] MN = "BT-CARD-MN-00007".getBytes();

    private BluetoothDevice device;

    public boolean connect(BluetoothDevice device) {
        this.device = device;
        return device != null;
    }

    public void disconnect() {
        device = null;
    }

    public int GetIDCardData(short cRandLen, byte[] cRand, short cSchemeLen, byte[] cScheme,
                             String[] sMapCardName, short[] cMapCardLen, byte[] cMapCard,
                             short[] cIDCardDataLen, byte[] cIDCardData,
                             short[] cEnRandLen, byte[] cEnRand) {
        if (device == null) {
            return 1;
        }
        try {
            JSecApi sec = new JSecApi();
            byte[] card = ByteUtil.concatAll(IIN, SN, DN, MN);
            System.arraycopy(card, 0, cIDCardData, 0, card.length);
            cIDCardDataLen[0] = (short) card.length;

            byte[] hash = sec.getHashData("SM3", ByteUtil.concatAll(cRand, cScheme, card));
            byte[] enRand = ByteUtil.concatAll(cRand, cScheme, hash);
            System.arraycopy(enRand, 0, cEnRand, 0, enRand.length);
            cEnRandLen[0] = (short) enRand.length;

            File map = new File(NfcIdentify.getInnerSDCardPath() + "/CTID/"
                    + NfcIdentify.ByteArrayToHexString(sec.getHashData("SM3", DN)) + ".wz");
            if (!map.exists()) {
                return 7;
            }
            byte[] data = new byte[(int) map.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(map))) {
                in.readFully(data);
            }
            System.arraycopy(data, 0, cMapCard, 0, cMapCard.length);
            cMapCardLen[0] = (short) data.length;
            sMapCardName[0] = map.getPath();
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }
}
