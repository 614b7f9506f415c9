/*
 * Robolectric tests of ID card scanning, run without the server. The first puts CardInfoFragment
 * on MainActivity and feeds it scan results through Host.scanCard. It then checks the filled form,
 * the text read aloud by TextToSpeech, the rescan intent and the end-date picker. The second
 * drives AdvancedSDK directly with frames whose leading bytes carry the recogniser's text header.
 */
package com.cydanex.idcardauth;

import static com.cydanex.idcardauth.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import com.cydanex.idcardauth.fragment.CardInfoFragment;
import com.pelrofen.idcardscan.sdk.AdvancedSDK;
import com.pelrofen.idcardscan.sdk.ResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void scannedFieldsFillTheFormAndAreSpokenRescanAndDatePicker() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // commitNow adds the fragment synchronously, so its views exist before the scan result is
        // delivered.
        main.getFragmentManager().beginTransaction().add(R.id.fl_home_content, new CardInfoFragment()).commitNow();
        Host.scanCard(main);
        assertEquals("张三", text(main, R.id.et_name));
        assertEquals("110101199001011234", text(main, R.id.et_IDNum));
        assertEquals("20151231", text(main, R.id.et_startyear));
        assertEquals("20351231", text(main, R.id.et_endyear));
        // The fields hold dates as 20151231 while the speech gives them as 2015年12月31日, all joined
        // without separators.
        assertEquals("身份证识别结果姓名张三身份证号110101199001011234起始日期2015年12月31日截止日期2035年12月31日识别无误请点击下一步",
                spokenOnceTheEngineIsReady());

        main.findViewById(R.id.bt_restart_scan).performClick();
        // Rescan is checked only through the intent it starts for a result; OCRActivity itself
        // never runs.
        assertEquals(OCRActivity.class.getName(),
                shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // The end 长期 is kept as that text instead of a date, in the field and in the speech.
        Host.scanCard(main, "2015.12.31-长期");
        assertEquals("长期", text(main, R.id.et_endyear));
        assertTrue(spokenOnceTheEngineIsReady().endsWith("起始日期2015年12月31日截止日期长期识别无误请点击下一步"));

        // A single ACTION_DOWN at (1,1) on the end-date field is enough to open the date picker.
        main.findViewById(R.id.et_endyear).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (2040, 0, 5) is 5 January 2040, shown as 20400105.
        picker.updateDate(2040, 0, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click posted before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20400105", text(main, R.id.et_endyear));
    }

    @Test
    public void advancedSdkReadsTheFrontOrTheBackOfAnIdCardOnly() {
        AdvancedSDK sdk = new AdvancedSDK();
        // The text given to Host.cardFrame follows the recogniser's header: IDCARD with card type
        // 0 for the front, then type:text lines, where 2 is sex, 1 name and 0 number.
        ResultData front = sdk.recognizePreview(Host.cardFrame("IDCARD 0\n2:男\n1:张三\n0:110101199001011234\n"), 640, 480);
        assertTrue(front.isFront());
        assertEquals("张三", front.getName());
        assertEquals("110101199001011234", front.getId());
        ResultData back = sdk.recognizePreview(Host.cardFrame("IDCARD 2\n7:2015.12.31-2035.12.31\n"), 640, 480);
        assertFalse(back.isFront());
        assertEquals("2015.12.31-2035.12.31", back.getValidity());

        // Null is expected for card type 1, which is neither front nor back, and for a front
        // header without any lines.
        assertNull(sdk.recognizePreview(Host.cardFrame("IDCARD 1\n1:张三\n"), 640, 480));
        assertNull(sdk.recognizePreview(Host.cardFrame("IDCARD 0\n"), 640, 480));
        // A frame of the NV21 size for 640 x 480 (640 * 480 * 3 / 2 = 460800 bytes) begins with a
        // 0 byte, so its text is empty and lacks the IDCARD prefix.
        assertNull(sdk.recognizePreview(new byte[640 * 480 * 3 / 2], 640, 480));
    }

    /** What the newest engine says once it reports ready; a real engine says nothing before. */
    private static String spokenOnceTheEngineIsReady() {
        // Reads from the newest TextToSpeech the app created, the one behind the latest form fill.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Asserting nothing was spoken before onInit shows the app waits for the engine instead of
        // speaking at once.
        assertNull(tts.getLastSpokenText());
        // Invoking the registered listener with SUCCESS lets the app's pending speech go out.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts.getLastSpokenText();
    }
}
