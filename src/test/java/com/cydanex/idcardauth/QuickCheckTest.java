/*
 * End-to-end Robolectric tests of the quick-check flow against the authentication server that
 * ServerTest starts before each test. They check that the challenge handed to the read screen
 * carries a signature the NFC SDK accepts, and that a stopped server closes the latest dialog with
 * a toast. A card read, scan and "next" must reach the result screen with a pass, or with a fail
 * when the server was restarted in between. checkAfterCardRead shares that sequence between the
 * two verdict tests.
 */
package com.cydanex.idcardauth;

import static com.cydanex.idcardauth.Host.text;
import static com.cydanex.idcardauth.Host.top;
import static com.cydanex.idcardauth.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydanex.idcardauth.base.AuthType;
import com.cydanex.idcardauth.base.DefaultDevice;
import com.cydanex.idcardauth.fragment.AuthResultFragment;
import com.cydanex.idcardauth.fragment.CardInfoFragment;
import com.quameto.nfc.nfcimpl.IDImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import card.IdCardShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdCardShadow.class)
public class QuickCheckTest extends ServerTest {

    @Test
    public void challengeSignedByTheServerReachesTheReadScreenAndCancelGoesHome() throws Exception {
        // DEVICE_NOT_DEFINE is enough here, since only the challenge fetch and the cancel button
        // are exercised, with no NFC tap.
        MainActivity main = Host.start(DefaultDevice.DEVICE_NOT_DEFINE).get();
        Host.begin(main, R.id.layout_main_quick);
        assertEquals(AuthType.QUICK_AUTH, AuthType.currentAuthType);

        // The challenge comes from the arguments of the fragment on top; its first 18 bytes are
        // checked as the signed data and the remainder as the signature.
        byte[] challenge = top(main).getArguments().getByteArray("randomNum");
        IDImpl sdk = new IDImpl();
        assertTrue(sdk.signVerify(Arrays.copyOf(challenge, 18), Arrays.copyOfRange(challenge, 18, challenge.length)));
        // Flipping the lowest bit of the first data byte must make the same signature fail, so the
        // positive check cannot pass trivially.
        challenge[0] ^= 1;
        assertFalse(sdk.signVerify(Arrays.copyOf(challenge, 18), Arrays.copyOfRange(challenge, 18, challenge.length)));

        main.findViewById(R.id.bt_fragment_cancel).performClick();
        // The click only queues the fragment change; idling the main looper runs it before
        // checking that no fragment remains.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(top(main));
    }

    @Test
    public void serverDownClosesTheDialogAndShowsTheMessage() throws Exception {
        // Stopping the server before the activity starts makes the challenge request behind the
        // click fail.
        server.stop();
        MainActivity main = Host.start(DefaultDevice.DEVICE_NOT_DEFINE).get();
        main.findViewById(R.id.layout_main_quick).performClick();

        // The outcome arrives asynchronously, so the test waits for the connection-error toast
        // before checking the dialog and the fragment stack.
        waitFor(() -> "无法连接认证服务器".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(top(main));
    }

    @Test
    public void quickCheckShowsTheVerdictAndBackToHomeEmptiesTheBackStack() throws Exception {
        MainActivity main = checkAfterCardRead(false);
        assertEquals("比对通过", text(main, R.id.tv_dn_result));
        assertEquals("不适用", text(main, R.id.tv_image_result));
        // These codes are expected for a passed DN check with no image comparison; the failing
        // case below expects 11 instead.
        assertEquals("01", text(main, R.id.tv_result_code));
        assertEquals("0", text(main, R.id.tv_connect_code));

        main.findViewById(R.id.bt_back_to_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(top(main));
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void cardDataHoldingNoChallengeOfThisServerFailsTheDnCheck() throws Exception {
        // true restarts the server after the card is read, so the new instance never issued the
        // challenge that the card data carries.
        MainActivity main = checkAfterCardRead(true);
        assertEquals("比对未通过", text(main, R.id.tv_dn_result));
        assertEquals("11", text(main, R.id.tv_result_code));
    }

    /** NFC read with the server's challenge, scan, then "next"; restarted, the server forgets its challenges. */
    private MainActivity checkAfterCardRead(boolean restartServer) throws Exception {
        // DEVICE_NFC is needed here because the flow starts with a card tap.
        ActivityController<MainActivity> controller = Host.start(DefaultDevice.DEVICE_NFC);
        MainActivity main = controller.get();
        Host.begin(main, R.id.layout_main_quick);
        Host.tapCard(controller);
        waitFor(() -> top(main) instanceof CardInfoFragment);
        Host.scanCard(main);
        if (restartServer) {
            server.stop();
            // Reassigning server lets ServerTest's @After stop the new instance rather than the
            // one already stopped.
            server = Host.startServer();
        }
        // The result screen appears asynchronously after this click, so the test waits for it
        // before returning.
        main.findViewById(R.id.bt_next).performClick();
        waitFor(() -> top(main) instanceof AuthResultFragment);
        return main;
    }
}
