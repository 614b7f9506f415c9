package com.cydanex.idcardauth;

import static com.cydanex.idcardauth.Host.text;
import static com.cydanex.idcardauth.Host.top;
import static com.cydanex.idcardauth.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.cydanex.idcardauth.base.DefaultDevice;
import com.cydanex.idcardauth.fragment.AuthResultFragment;
import com.cydanex.idcardauth.fragment.LiveResultlFragment;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.a.ActionRecorder;
import com.megvii.livenessdetection.ui.LiveDectActivity;
import com.megvii.livenessdetection.ui.util.ICamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LiveTest extends ServerTest {
    private ShadowActivity.IntentForResult request;
    private ActivityController<LiveDectActivity> live;
    private Camera camera;

    @Test
    public void liveCheckSendsThePhotoWithTheFormAndBothChecksPass() throws Exception {
        MainActivity main = Host.start(DefaultDevice.DEVICE_BLUETOOTH).get();
        Host.begin(main, R.id.layout_main_live);
        Host.connectReader(main);
        Host.readCardOverBluetooth(main);
        Host.scanCard(main);
        main.findViewById(R.id.bt_next).performClick();
        waitFor(() -> top(main) instanceof LiveResultlFragment);

        startLiveness(main);
        frames(120, 120, 120, 120);
        frames(120, 160, 160, 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        endLiveness(main);
        assertEquals("照片通过", text(main, R.id.tv_live_alert));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_live_res).getVisibility());

        main.findViewById(R.id.bt_click2auth).performClick();
        waitFor(() -> top(main) instanceof AuthResultFragment);
        assertEquals("比对通过", text(main, R.id.tv_dn_result));
        assertEquals("比对通过", text(main, R.id.tv_image_result));
        assertEquals("00", text(main, R.id.tv_result_code));
    }

    @Test
    public void failedCheckShowsTheReasonAndRetryStartsItAgain() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.getFragmentManager().beginTransaction().add(R.id.fl_home_content, new LiveResultlFragment()).commitNow();
        startLiveness(main);
        frames(120, 120, 120, 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        frames(120);
        endLiveness(main);
        assertEquals("检测超时，请重试", text(main, R.id.tv_live_alert));
        assertEquals(View.GONE, main.findViewById(R.id.bt_click2auth).getVisibility());

        main.findViewById(R.id.bt_restart_live).performClick();
        startLiveness(main);
        live.pause();
        endLiveness(main);
        assertEquals("活体检测未通过，请重试", text(main, R.id.tv_live_alert));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_restart_live).getVisibility());
    }

    @Test
    public void actionRecorderLogsElapsedTimeAndCodes() throws InterruptedException {
        ActionRecorder recorder = new ActionRecorder();
        recorder.recordAction(Detector.DetectionType.BLINK);
        Thread.sleep(20);
        recorder.recordAction(Detector.DetectionType.MOUTH);
        recorder.recordAction(null);
        Thread.sleep(80);
        recorder.recordFailure(Detector.DetectionFailedType.TIMEOUT);
        String[] lines = recorder.toString().split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].matches("[01]:E"));
        assertTrue(lines[1].endsWith(":M") && elapsed(lines[1]) >= 20);
        assertTrue(lines[2].endsWith(":t") && elapsed(lines[2]) >= 100);

        recorder.reset();
        recorder.recordFailure(Detector.DetectionFailedType.MASK);
        assertTrue(recorder.toString().matches("[01]:m\n"));
    }

    private static long elapsed(String line) {
        return Long.parseLong(line.substring(0, line.indexOf(':')));
    }

    /** The phone's part: a front camera, held upright, sounds of half a second, a preview surface. */
    private void startLiveness(Activity main) {
        request = shadowOf(main).getNextStartedActivityForResult();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        SensorManager sensors = main.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        live = Robolectric.buildActivity(LiveDectActivity.class, request.intent).setup();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 9.8f, 0}).build());
        TextureView preview = live.get().findViewById(R.id.main_textureview);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 480, 640);
        camera = ((ICamera) ReflectionHelpers.getField(live.get(), "mICamera")).mCamera;
    }

    /** Preview frames of this brightness each. */
    private void frames(int... lumas) {
        for (int luma : lumas) {
            byte[] frame = new byte[640 * 480 * 3 / 2];
            Arrays.fill(frame, 0, 640 * 480, (byte) luma);
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void endLiveness(Activity main) {
        assertTrue(live.get().isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(live.get()).getResultCode(), shadowOf(live.get()).getResultIntent());
    }
}
