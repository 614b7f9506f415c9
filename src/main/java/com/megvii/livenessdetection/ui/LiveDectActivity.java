/*
 * Runs a face liveness check screen in which front-camera preview frames go to a Detector, an
 * accelerometer and face-quality gate decides when to begin, and the detector then works through
 * the steps given in the "detection_type" extra. Control goes from onCreate through onResume,
 * which opens the camera and sizes the views, and onSurfaceTextureAvailable, which starts the
 * preview and registers the listener, to onFrameDetected on each frame. There AutoStartJudge calls
 * handleStart once conditions hold, and handleStart posts the runnable that resets the session and
 * prompts the first step. Each onDetectionSuccess advances mCurStep until all steps pass, and
 * outcomes leave through handleResult.
 */
package com.megvii.livenessdetection.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.bean.FaceInfo;
import com.megvii.livenessdetection.ui.util.ICamera;
import com.megvii.livenessdetection.ui.util.IDetection;
import com.megvii.livenessdetection.ui.util.IMediaPlayer;
import com.megvii.livenessdetection.ui.util.Screen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LiveDectActivity extends Activity implements Camera.PreviewCallback, Detector.DetectionListener, TextureView.SurfaceTextureListener {

    private Camera mCamera;
    /**
     * Makes handleStart run its animation and session set-up once per resume; onResume clears it.
     */
    private boolean isHandleStart;
    private ICamera mICamera;
    private TextureView camerapreview;
    private FaceMask mFaceMask;
    private ProgressBar mProgressBar;
    private IDetection mIDetection;
    private Handler mainHandler;
    private IMediaPlayer mIMediaPlayer;
    /**
     * Set only after every step has passed; onPause reads it to decide whether to report a
     * failure.
     */
    private boolean mDetectionSuccess = false;
    private LinearLayout headViewLinear;
    private TextView promptText;
    private LinearLayout timeOutLinear;
    private TextView timeOutText;
    private Detector mDetector;
    private AutoStartJudge mStartJudge;
    private RelativeLayout rootView;
    /**
     * Preview width, height, target centre and diagonal are filled in onResume and read by
     * AutoStartJudge to judge how far the face is from the centre.
     */
    private int camCenterWidth;
    private int camCenterHight;
    private int cameraWidth;
    private int cameraHight;
    private float cameraDiagonal;

    /**
     * Posted by handleStart, it rebuilds the step list, resets the detector and prompts the first
     * step with a timeout argument of 10. The null check covers the case where initDetecteSession
     * did nothing because no camera was open.
     */
    private Runnable mTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            initDetecteSession();
            if (mIDetection.mDetectionSteps != null) {
                changeType(mIDetection.mDetectionSteps.get(0), 10);
            }
        }
    };
    /**
     * Index into mIDetection.mDetectionSteps of the step in progress; it is set back to 0 for each
     * session.
     */
    private int mCurStep = 0;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; doPreview starts the
     * preview only while it holds.
     */
    private boolean mHasSurface = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Screen.initialize(this);
        // Layouts, views, animations and sounds are all looked up by name through get(), so these
        // resource names must exist in the running package.
        setContentView(get("layout", "mgl_activity_main"));
        init();
        initData();
    }

    private void init() {
        mStartJudge = new AutoStartJudge();
        // Registers the accelerometer listener here; onDestroy unregisters it.
        mStartJudge.init(this);

        mainHandler = new Handler();
        mIMediaPlayer = new IMediaPlayer(this);
        rootView = (RelativeLayout) findViewById(get("id", "activity_main_rootRel"));
        mIDetection = new IDetection(this, rootView);
        mFaceMask = (FaceMask) findViewById(get("id", "facemask"));
        mICamera = new ICamera();
        camerapreview = (TextureView) findViewById(get("id", "main_textureview"));
        // Preview cannot start until this listener receives onSurfaceTextureAvailable.
        camerapreview.setSurfaceTextureListener(this);
        mProgressBar = (ProgressBar) findViewById(get("id", "main_progressbar"));
        mProgressBar.setVisibility(View.INVISIBLE);
        headViewLinear = (LinearLayout) findViewById(get("id", "main_bottom_tips_head"));
        headViewLinear.setVisibility(View.VISIBLE);
        promptText = (TextView) findViewById(get("id", "main_layout_promptText"));
        timeOutLinear = (LinearLayout) findViewById(get("id", "detection_step_timeoutLinear"));
        timeOutText = (TextView) findViewById(get("id", "detection_step_timeout"));
        mIDetection.viewsInit();
        mIDetection.animationInit();

    }

    private void initData() {
        DetectionConfig dconfig = new DetectionConfig.Builder()
                .build();
        mDetector = new Detector(dconfig);

        // If init returns false, a dialog appears whose only button finishes the activity.
        boolean initSuccess = mDetector.init(this,
                readModel(this),
                "zczMPgAAoEEAAHBCCtejPY/CdT0zM7M+zczMPgAAoEEAAHBCKVyPPY/CdT0zM7M+");
        // The detector stays on AIMLESS until initDetecteSession switches it to the first
        // requested step.
        mDetector.changeDetectionType(Detector.DetectionType.AIMLESS);

        if (!initSuccess) {
            showDialog("检测器初始化失败");
        }
    }


    protected void onStart() {
        super.onStart();
    }

    private void showDialog(String title) {
        // The dialog cannot be cancelled, so its button, which calls finish, is the only way to
        // close it.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).create();
        alertDialog.show();
    }

    protected void onResume() {
        super.onResume();
        isHandleStart = false;
        // If no camera opens, the dialog ends the activity instead of showing a preview.
        mCamera = mICamera.openCamera(this);
        if (mCamera != null) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT,
                    cameraInfo);
            mFaceMask.setFrontal(cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
            RelativeLayout.LayoutParams layout_params = mICamera.getLayoutParam();

            cameraWidth = layout_params.width;
            cameraHight = layout_params.height;
            // For a 720x960 layout, sqrt(518400 + 921600) = 1200; the result is truncated to int
            // before being stored as a float.
            cameraDiagonal = (int) Math.sqrt(Math.pow(cameraWidth, 2) + Math.pow(cameraHight, 2));
            camCenterWidth = layout_params.width / 2;
            // The target centre sits 20 px above the middle, so for 720x960 it is (360, 460).
            camCenterHight = layout_params.height / 2 - 20;

            // Preview and face mask get the same layout params so the drawn face box lines up with
            // the image.
            camerapreview.setLayoutParams(layout_params);
            mFaceMask.setLayoutParams(layout_params);
            mIDetection.mCurShowIndex = -1;
        } else {
            showDialog("打开前置摄像头失败");
        }
    }


    /**
     * Runs once per resume. It slides the tips header out and the first animated view in, shows
     * the countdown only when the out-animation ends, and posts the session set-up to the main
     * handler rather than running it inline.
     */
    private void handleStart() {
        if (!isHandleStart) {
            isHandleStart = true;
            Animation animationIN = AnimationUtils.loadAnimation(this, get("anim", "rightin"));
            Animation animationOut = AnimationUtils.loadAnimation(this, get("anim", "leftout"));
            headViewLinear.startAnimation(animationOut);
            mIDetection.mAnimViews[0].setVisibility(View.VISIBLE);
            mIDetection.mAnimViews[0].startAnimation(animationIN);
            animationOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    timeOutLinear.setVisibility(View.VISIBLE);

                }
            });
            mainHandler.post(mTimeoutRunnable);
        }
    }

    /**
     * Does nothing unless ICamera holds an open camera. The step list is read as a String array
     * from the "detection_type" extra, and the detector is reset before the first step's type is
     * set.
     */
    private void initDetecteSession() {
        if (mICamera.mCamera != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mIDetection.detectionTypeInit((String[]) getIntent()
                    .getSerializableExtra("detection_type"));
            mCurStep = 0;
            mDetector.reset();
            mDetector.changeDetectionType(mIDetection.mDetectionSteps.get(0));
        }
    }

    /**
     * Preview size is read from the camera parameters on every frame; rotation is passed as 360
     * minus the camera angle, so an angle of 270 gives 90.
     */
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size previewsize = camera.getParameters().getPreviewSize();
        mDetector.doDetection(data, previewsize.width, previewsize.height, 360 - mICamera.getCameraAngle(this));

    }

    /**
     * Called when the current step passes; the returned value tells the detector what to look for
     * next. With three steps, the third success makes mCurStep 3, which equals size(), so DONE is
     * returned and the success sound plays instead of a new prompt.
     */
    public Detector.DetectionType onDetectionSuccess(DetectionFrame validFrame) {
        mIMediaPlayer.reset();
        mCurStep++;
        mFaceMask.setFaceInfo(null);
        if (mCurStep >= mIDetection.mDetectionSteps.size()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mDetectionSuccess = true;
            mIMediaPlayer.doPlay(get("raw", "success"),
                    new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            Rect rect = new Rect();
                            // The result picture is the face crop of the first valid frame,
                            // requested with the argument 300; the same call fills rect, which is
                            // then sent as "left, top, right, bottom".
                            byte[] argb_image = mDetector.getValidFrame().get(0).
                                    getCroppedFaceImageData(
                                            300,
                                            rect);
                            String rect_result = rect.left + ", " + rect.top + ", " + rect.right + ", " + rect.bottom;
                            // Success carries the reason "000".
                            handleResult(true, RESULT_OK, "000",argb_image , rect_result);

                        }

                    });

        } else {
            // Prompts the next step with a timeout argument of 10 and plays its sound.
            changeType(mIDetection.mDetectionSteps.get(mCurStep), 10);

        }
        return mCurStep >= mIDetection.mDetectionSteps.size() ? Detector.DetectionType.DONE : mIDetection.mDetectionSteps.get(mCurStep) ;

    }

    /**
     * ACTIONBLEND only resets the current action so the user can try again; any other failure ends
     * the activity with the code from getSuitableName.
     */
    public void onDetectionFailed(Detector.DetectionFailedType type) {
        if (type == Detector.DetectionFailedType.ACTIONBLEND) {

            mDetector.resetAction();
        }
        else
            handleResult(false, RESULT_OK, getSuitableName(type),null,null);

    }

    /**
     * TIMEOUT maps to "008" and the other listed types to "007"; a type not listed, such as MASK,
     * gives an empty string.
     */
    private String getSuitableName(Detector.DetectionFailedType type) {
        String name = "";
        switch (type) {
            case ACTIONBLEND:
                name = "007";
                break;
            case NOTVIDEO:
                name = "007";
                break;
            case TIMEOUT:
                name = "008";
                break;
            case FACENOTCONTINUOUS:
                name = "007";
                break;
            case TOOMANYFACELOST:
                name = "007";
                break;
            case FACELOSTNOTCONTINUOUS:
                name = "007";
        }

        return name;

    }

    /**
     * Per-frame callback: feeds the start gate, which stops checking once detection has begun,
     * then updates the countdown and redraws the face box.
     */
    public void onFrameDetected(long timeout, DetectionFrame detectionFrame) {
        mStartJudge.update(detectionFrame);

        handleNotPass(timeout);
        mFaceMask.setFaceInfo(detectionFrame);

    }


    /**
     * Puts the outcome in a Bundle under the "result" extra, with the picture and face rect added
     * only on a pass, then sets the result and finishes.
     */
    private void handleResult(boolean ispass, int resultcode, String nopass_reason,byte[] argb_image,String rect) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        intent.putExtra("result", b);
        b.putBoolean("check_pass", ispass);
        b.putString("check_nopass_reason", nopass_reason);
        if(ispass) {
            b.putByteArray("pic_result",argb_image);
            b.putString("face_rect_for_result_pic", rect);
        }
        setResult(resultcode,intent);
        finish();
    }


    public void changeType(Detector.DetectionType detectiontype, long timeout) {
        mIDetection.changeType(detectiontype, timeout);
        // Clears the old face box so it does not stay drawn while the new step is announced.
        mFaceMask.setFaceInfo(null);
        mIMediaPlayer.doPlay(mIMediaPlayer.getSoundRes(detectiontype));

    }

    /**
     * The countdown shows whole seconds by integer division, so 9500 ms shows "9"; zero or
     * negative values leave the text unchanged.
     */
    public void handleNotPass(final long remainTime) {
        if(remainTime > 0) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    timeOutText.setText(remainTime / 1000 + "");
                }
            });
        }
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mHasSurface = true;
        // Preview starts before the detection listener is registered and before actionDetect is
        // called.
        doPreview();
        mDetector.setDetectionListener(this);
        mICamera.actionDetect(this);
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mHasSurface = false;
        // Returning false leaves release of the SurfaceTexture to the app rather than the
        // TextureView.
        return false;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void doPreview() {
        if (mHasSurface) {
            mICamera.startPreview(camerapreview.getSurfaceTexture());
        }
    }

    protected void onPause() {
        super.onPause();
        // Drops pending posts, such as the session runnable and countdown updates, so none run
        // after the camera is closed.
        mainHandler.removeCallbacksAndMessages(null);
        mICamera.closeCamera();
        mCamera = null;
        mIMediaPlayer.close();
        // Leaving the screen before all steps pass is reported as failure "007"; after success the
        // activity only finishes, and no new result is set here.
        if (mDetectionSuccess) {
            finish();
        }else {
            handleResult(false, RESULT_OK, "007", null,null);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mDetector != null) {
            mDetector.release();
        }
        if (mStartJudge != null) {
            mStartJudge.release();
        }
        mIDetection.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed so it cannot end the check.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public static void startMainActivity(Context mContext) {
        Intent intent = new Intent(mContext, LiveDectActivity.class);
        mContext.startActivity(intent);
    }


    /**
     * 读取模型文件
     */
    public static byte[] readModel(Context context) {
        // Reads the "model" asset in 1024-byte chunks. On an IOException it returns whatever was
        // read so far, possibly an empty array, and it never returns null.
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        try {
            inputStream = context.getAssets().open("model");
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Resolves a resource id by type and name in this package; getIdentifier returns 0 when no
     * such resource exists.
     */
    int get(String type, String idName) {
        return getResources().getIdentifier(idName, type, getPackageName());
    }

    /**
     * Decides when detection may begin, using the latest accelerometer Y value and each frame's
     * face data. Four valid frames in a row trigger handleStart, after which mWaitSuccess stops
     * all further checks.
     */
    class AutoStartJudge implements SensorEventListener {

        private SensorManager mSensorManager;
        private Sensor mSensor;
        /**
         * Stays 0 until the first accelerometer event arrives, so the upright check fails until
         * then.
         */
        private float sensorY;
        private int mCountContinuousValidFrame = 0;
        private int mFailFrame = 0;
        private boolean mWaitSuccess = false;

        /**
         * Checks run in order and the first one that fails sets the error type and prompt; the
         * distance check runs only after every face-quality check has passed.
         */
        public void update(DetectionFrame frame) {
            if (!mWaitSuccess) {
                FaceInfo faceInfo = frame.getFaceInfo();
                float space = 0;
                if (faceInfo != null) {
                    RectF rectF = frame.getFacePos();
                    // The face centre is flipped through 1 - x and 1 - y, then scaled by the
                    // preview size to match the layout coordinates used for the target centre.
                    float centx =(1 - rectF.centerX()) * cameraWidth;
                    float centy =(1 - rectF.centerY()) * cameraHight;
                    float centDiagonal = (float) Math.sqrt(Math.abs(Math.pow(centx - camCenterWidth, 2))
                            + Math.abs(Math.pow(centy - camCenterHight, 2)));
                    // For a 1200 diagonal, space falls below 7 once the face centre is more than
                    // about 171 px from the target. A face exactly on the target makes
                    // centDiagonal 0, so float division gives Infinity, which passes.
                    space = cameraDiagonal / centDiagonal;
                }

                String infoStr = "";
                int errortype = 0;
                // With the phone upright, gravity of about 9.8 m/s² lies mostly on the Y axis, so
                // a reading below 9 means the phone is tilted.
                if (sensorY < 9) {
                    errortype = 1;
                    infoStr = "请竖直握紧手机";
                } else if (faceInfo == null) {
                    errortype = 2;
                    infoStr = "请让我看到您的正脸";
                } else if (Math.abs(faceInfo.yaw) > 0.17 || Math.abs(faceInfo.pitch) > 0.17) {
                    errortype = 3;
                    infoStr = "请让我看到您的正脸";
                } else if (faceInfo.integrity < 0.99) {
                    errortype = 4;
                    infoStr = "请让我看到您的正脸";
                } else if (faceInfo.brightness < 60) {
                    errortype = 5;
                    infoStr = "请让光线再亮点";
                } else if (faceInfo.brightness > 230) {
                    errortype = 6;
                    infoStr = "请让光线再暗点";
                } else if (faceInfo.faceSize.width() < 150) {
                    errortype = 7;
                    infoStr = "请再靠近一些";
                } else if (faceInfo.motionBlur > 0.2 || faceInfo.gaussianBlur > 0.15) {
                    errortype = 8;
                    infoStr = "请避免侧光和背光";
                } else if (space < 7) {
                    errortype = 9;
                    infoStr = "请保持脸在人脸框中";
                }

                // A valid frame clears the prompt, since infoStr is empty, and clears the failure
                // run; the fourth consecutive valid frame starts detection.
                if (errortype == 0) {
                    mFailFrame = 0;
                    promptText.setText(infoStr);

                    mCountContinuousValidFrame ++;
                    if (mCountContinuousValidFrame > 3) {
                        handleStart();
                        mWaitSuccess = true;
                        mCountContinuousValidFrame = 0;
                    }
                } else {
                    // The failure count only returns to 0 on a valid frame, so once past 10 the
                    // prompt follows each later failure's message.
                    mCountContinuousValidFrame = 0;
                    mFailFrame++;
                    if (mFailFrame > 10) {   // 请调整姿势大于10帧
                        promptText.setText(infoStr);
                    }
                }
            }
        }

        /**
         * Registers at normal delay only when an accelerometer exists; release checks the same
         * condition.
         */
        public void init(Context context) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (mSensor != null) {
                mSensorManager.registerListener(this, mSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[1] is acceleration along the device Y axis.
            sensorY = event.values[1];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        public void release() {
            if (mSensor != null) {
                mSensorManager.unregisterListener(this);
            }
        }
    }

    public static String getVersion() {
        return "3381";
    }

    public static String getProduct() {
        return "2";
    }


}
