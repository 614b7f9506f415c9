package com.cydanex.idcardauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cydanex.idcardauth.fragment.CardInfoFragment;
import com.cydanex.idcardauth.utils.SharedPreferencesUtils;
import com.higi.sfz.server.AuthServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import card.IdCardShadow;

/**
 * What the phone and the world do around the app in a test: the server, the card, the camera.
 */
public class Host {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The authentication server stand-in, where R.string.sfz_server_url points. */
    static AuthServer startServer() throws Exception {
        return new AuthServer(Uri.parse(context().getString(R.string.sfz_server_url)).getPort());
    }

    /** MainActivity on a phone with NFC and Bluetooth on, the given reader chosen in settings. */
    static ActivityController<MainActivity> start(int device) {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context())).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SharedPreferencesUtils.putInt(context(), "default_device", device);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until cond holds: network and card reads post back to it. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    static Fragment top(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fl_home_content);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Home: "quick" or "live", then the challenge from the server. */
    static void begin(MainActivity main, int entry) throws InterruptedException {
        main.findViewById(entry).performClick();
        waitFor(() -> top(main) != null);
    }

    /** The ID card held to the phone: the foreground dispatch hands it to MainActivity. */
    static void tapCard(ActivityController<MainActivity> controller) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context());
        Intent intent = shadowOf(shadowOf(adapter).getIntent()).getSavedIntent();
        controller.newIntent(new Intent(intent).putExtra(NfcAdapter.EXTRA_TAG, IdCardShadow.tag()));
    }

    /** The reader picked on the read screen connects. */
    static void connectReader(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.bt_scan_bluetooth).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BlueToothSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        ShadowToast.reset();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_device", BluetoothTest.device("00:11:22:33:44:55", "LINGUO-1")));
        waitFor(() -> "连接蓝牙成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Read with the connected reader, then the dialog's OK: the card info screen. */
    static void readCardOverBluetooth(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.bt_read_card).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "读取身份证信息成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> top(main) instanceof CardInfoFragment);
    }

    /** A preview frame of 640 x 480 that shows a card with these printed lines. */
    static byte[] cardFrame(String lines) {
        byte[] text = lines.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(text, Math.max(text.length + 1, 640 * 480 * 3 / 2));
    }

    static void scanCard(Activity main) {
        scanCard(main, "2015.12.31-2035.12.31");
    }

    /** The card's front and back held to the back camera of the OCRActivity the app started. */
    static void scanCard(Activity main, String validity) {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        OCRActivity ocr = Robolectric.buildActivity(OCRActivity.class, request.intent).setup().get();
        TextureView preview = ocr.findViewById(R.id.ocr_textureview);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 640, 480);
        Camera camera = ReflectionHelpers.getField(ocr, "mCamera");
        shadowOf(camera).invokePreviewCallback(cardFrame("IDCARD 0\n1:张三\n0:110101199001011234\n"));
        shadowOf(camera).invokePreviewCallback(cardFrame("IDCARD 2\n14:北京市公安局\n7:" + validity + "\n"));
        shadowOf(main).receiveResult(request.intent, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
    }
}
