/*
 * Robolectric tests of the NFC read path, with IdCardShadow answering the card's commands and the
 * authentication server from ServerTest running. Two tests drive MainActivity from the quick-check
 * read screen through a simulated tap. One reaches the card-info screen and the other a logged
 * failure. The third calls NfcIdentify.GetIDCardData directly, first with no map file on external
 * storage and then with one written under the name derived from the card's DN.
 */
package com.cydanex.idcardauth;

import static com.cydanex.idcardauth.Host.top;
import static com.cydanex.idcardauth.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.NfcAdapter;
import android.os.Environment;

import com.cydanex.idcardauth.base.DefaultDevice;
import com.cydanex.idcardauth.fragment.CardInfoFragment;
import com.cydanex.idcardauth.fragment.ReadCardFragment;
import com.example.javasecapi.JSecApi;
import com.quameto.nfcidcard.NfcIdentify;
import com.quameto.tools.ByteUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import card.IdCardShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdCardShadow.class)
public class NfcReadTest extends ServerTest {

    /**
     * refuseFileSelection is a static field of the shadow, so a value set by one test would carry
     * into the next; resetting it before each test restores the cooperating card.
     */
    @Before
    public void cardAcceptsTheFileSelection() {
        IdCardShadow.refuseFileSelection = false;
    }

    @Test
    public void cardTappedOnTheReadScreenOpensTheCardInfo() throws Exception {
        ActivityController<MainActivity> controller = Host.start(DefaultDevice.DEVICE_NFC);
        MainActivity main = controller.get();
        Host.begin(main, R.id.layout_main_quick);
        assertTrue(top(main) instanceof ReadCardFragment);

        // A dialog over the screen pauses it; the dispatch it drops must come back on resume.
        controller.pause();
        // Clearing the shadow's recorded intent while paused means the later tap reaches the
        // activity only if resume registers the dispatch again.
        ReflectionHelpers.setField(shadowOf(NfcAdapter.getDefaultAdapter(main)), "intent", null);
        controller.resume();
        Host.tapCard(controller);
        waitFor(() -> top(main) instanceof CardInfoFragment);
    }

    @Test
    public void aCardThatRefusesTheFileSelectionFailsAndTheScreenStays() throws Exception {
        // Set before the activity starts, so the file-selection command answers 6A 82 on the very
        // first tap.
        IdCardShadow.refuseFileSelection = true;
        ActivityController<MainActivity> controller = Host.start(DefaultDevice.DEVICE_NFC);
        MainActivity main = controller.get();
        Host.begin(main, R.id.layout_main_quick);

        Host.tapCard(controller);
        // The failure shows only as a log line, so the test polls ShadowLog for that exact
        // message, then checks the read screen was not replaced.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("读取身份证失败，请重试")));
        assertTrue(top(main) instanceof ReadCardFragment);
    }

    @Test
    public void nfcIdentifyReadsTheCardWithOrWithoutItsMapFile() throws Exception {
        byte[] cRand = "AbCdEfGhJkMnPqRs".getBytes();
        byte[] scheme = "01".getBytes();
        String[] mapName = new String[1];
        byte[] map = new byte[285];
        // 44 bytes is exactly IIN (4) + SN (8) + DN (16) + MN (16), the concatenation asserted
        // below.
        byte[] card = new byte[44];
        byte[] enRand = new byte[50];
        // With no map file present the call returns 5, yet card is still expected to hold the card
        // data.
        assertEquals(5, read(cRand, scheme, mapName, map, card, enRand));
        assertArrayEquals(ByteUtil.concatAll(IdCardShadow.IIN, IdCardShadow.SN, IdCardShadow.DN, IdCardShadow.MN), card);

        // The map file is named by the hex of SM3 over the card's DN plus .wz, under CTID on
        // external storage; the same path is expected back in mapName.
        File file = new File(Environment.getExternalStorageDirectory(), "CTID/"
                + NfcIdentify.ByteArrayToHexString(new JSecApi().getHashData("SM3", IdCardShadow.DN)) + ".wz");
        file.getParentFile().mkdirs();
        // The file holds 300 bytes of 7 while map has room for 285, and the test expects map to
        // equal the first 285 of them.
        byte[] mapData = new byte[300];
        Arrays.fill(mapData, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(mapData);
        }
        assertEquals(0, read(cRand, scheme, mapName, map, card, enRand));
        assertEquals(file.getPath(), mapName[0]);
        assertArrayEquals(Arrays.copyOf(mapData, 285), map);
        // enRand is expected to start with the 16-byte cRand followed by the 2-byte scheme, 18
        // bytes; the rest of its 50 bytes is not checked.
        assertArrayEquals(ByteUtil.concatAll(cRand, scheme), Arrays.copyOf(enRand, 18));
    }

    private static int read(byte[] cRand, byte[] scheme, String[] mapName, byte[] map, byte[] card, byte[] enRand) {
        // 16 and 2 are the lengths of cRand and scheme; the three one-element short arrays are
        // discarded after the call.
        return NfcIdentify.GetIDCardData(IdCardShadow.tag(), (short) 16, cRand, (short) 2, scheme, mapName,
                new short[1], map, new short[1], card, new short[1], enRand);
    }
}
