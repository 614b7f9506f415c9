/*
 * Lets the user read an ID card with either a Bluetooth reader or the phone's NFC, chosen by the
 * saved "default_device" preference. For Bluetooth, the scan button opens BlueToothSelectActivity.
 * Its result starts a background connect, and the read button sends the "randomNum" argument bytes
 * to the reader on a worker thread. Both threads report only through mHandler with one of four
 * message codes, and it dismisses the progress dialog and updates the UI. For NFC, onCreate
 * enables foreground dispatch, onStart starts a read with the same argument bytes, onResume
 * enables dispatch again and onPause closes NFC reading. Success on either path opens
 * CardInfoFragment.
 */
package com.cydanex.idcardauth.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.higi.sfz.nfc.NFCCallback;
import com.higi.sfz.service.BlueToothUtil;
import com.higi.sfz.service.NFCUtil;
import com.cydanex.idcardauth.BlueToothSelectActivity;
import com.cydanex.idcardauth.R;
import com.cydanex.idcardauth.base.DefaultDevice;
import com.cydanex.idcardauth.utils.LogUtils;
import com.cydanex.idcardauth.utils.SharedPreferencesUtils;
import com.cydanex.idcardauth.utils.ToastUtils;

import java.util.Arrays;

/**
 * 读卡器读卡界面
 */
@TargetApi(11)
public class ReadCardFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the device picker; onActivityResult acts only when this code comes back
     * together with RESULT_OK.
     */
    public static final int REQUEST_CODE = 99;
    /**
     * Message codes the worker threads send to mHandler. Every case calls pd.dismiss(), so each
     * sender shows pd before its thread starts.
     */
    public static final int CONNECT_SUCCESS = 0;
    public static final int CONNECT_FAIL = 1;
    public static final int READ_CARD_SUCCESS = 2;
    public static final int READ_CARD_FAIL = 3;
    private ProgressDialog pd;
    private Button scanBtn;
    private Button readCardBtn;
    /**
     * Set only in onCreate from preferences. Every lifecycle method and click branch checks it, so
     * the reader type stays fixed for the fragment's life.
     */
    private int currentDevice;
    private NfcAdapter nfcAdapter; // NFC 适配器
    private IntentFilter[] filters = new IntentFilter[2]; // NFC 意图过滤器数组
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * handleMessage runs there and not on the worker threads that post to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The user may have left the screen before the worker thread reports back.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                /* 公用 */
                case CONNECT_SUCCESS: {
                    pd.dismiss();
                    ToastUtils.TextToast(getActivity(), "连接蓝牙成功", Toast.LENGTH_SHORT);
                    // onClick compares this button's text with "扫描蓝牙" to decide between connect
                    // and disconnect, so the new text is what marks the reader as connected.
                    scanBtn.setText("断开蓝牙");
                    readCardBtn.setEnabled(true);
                    break;
                }

                case CONNECT_FAIL: {
                    pd.dismiss();
                    ToastUtils.TextToast(getActivity(), "连接蓝牙失败，请重试", Toast.LENGTH_SHORT);
                    break;
                }

                case READ_CARD_SUCCESS: {
                    pd.dismiss();
                    // Pressing OK disconnects the Bluetooth reader before moving on to
                    // CardInfoFragment.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("读取身份证信息成功");
                    builder.setMessage("接下来开始进行身份证扫描");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BlueToothUtil.disconnectDevice();
                            startFragment(new CardInfoFragment());
                        }
                    });
                    builder.show();
                    break;
                }

                case READ_CARD_FAIL: {
                    pd.dismiss();
                    ToastUtils.TextToast(getActivity(), "读取信息失败，请重试", Toast.LENGTH_SHORT);
                    break;
                }

            }
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DEVICE_BLUETOOTH and DEVICE_NFC pick the reader. With no saved choice, DEVICE_NOT_DEFINE
        // initializes neither, and the device buttons stay hidden.
        currentDevice = SharedPreferencesUtils.getInt(getActivity(), "default_device", DefaultDevice.DEVICE_NOT_DEFINE);
        if (currentDevice == DefaultDevice.DEVICE_BLUETOOTH) {
            BlueToothUtil.init(); // 初始化蓝牙
        } else if (currentDevice == DefaultDevice.DEVICE_NFC) {
            /* NFC 读卡器 */
            if (NFCUtil.isHaveNFC(getActivity())) {
                // Result 1 initializes NFCUtil, fetches the adapter and enables foreground
                // dispatch. Result 2 opens the system NFC settings. Result 0 shows the same
                // message as a phone without NFC. In every case except 1, nfcAdapter stays null,
                // so onResume skips dispatch.
                switch (NFCUtil.isNFCEnable(getActivity())) {
                case 0:
                    ToastUtils.TextToast(getActivity(), "该手机没有NFC功能，请前往设置，修改使用蓝牙设备", Toast.LENGTH_LONG);
                    break;
                case 1:
                    // 初始化
                    NFCUtil.init(getActivity());
                    nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
                    setupForegroundDispatch(getActivity(), nfcAdapter);
                    LogUtils.d("============初始化NFC");
                    break;
                case 2:
                    // 打开
                    startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    ToastUtils.TextToast(getActivity(), "请打开NFC", Toast.LENGTH_LONG);
                    break;
                default:
                    break;
                }
            } else {
                ToastUtils.TextToast(getActivity(), "该手机没有NFC功能，请前往设置，修改使用蓝牙设备", Toast.LENGTH_LONG);
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("ExampleFragment--onCreateView");
        View view = inflater.inflate(R.layout.fragment_read_card, container, false);
        // Stored in the base class field mRootView.
        mRootView = view;

        ImageView readCardIV = (ImageView) view.findViewById(R.id.iv_device);
        scanBtn = (Button) view.findViewById(R.id.bt_scan_bluetooth);
        readCardBtn = (Button) view.findViewById(R.id.bt_read_card);
        // Only the Bluetooth reader makes the scan and read buttons visible and listens to them.
        // With NFC, only the device image responds to taps.
        if (currentDevice == DefaultDevice.DEVICE_BLUETOOTH) {
            LogUtils.d("切换图片为蓝牙");
            scanBtn.setVisibility(View.VISIBLE);
            readCardBtn.setVisibility(View.VISIBLE);
            scanBtn.setOnClickListener(this);
            readCardBtn.setOnClickListener(this);
        }

        readCardIV.setOnClickListener(this);
        return view;
    }

    @Override
    public void onPause() {
        // NFC 暂停前台
        if (currentDevice == DefaultDevice.DEVICE_NFC) {
            // NFC reading is closed on every pause and enabled again in onResume.
            NFCUtil.close(getActivity());
        }
        super.onPause();
        System.out.println("ExampleFragment--onPause");
    }

    @Override
    public void onStart() {
        // onStart runs on each start, so the NFC read is started again whenever the fragment
        // returns. getArguments() must hold "randomNum" here.
        if (currentDevice == DefaultDevice.DEVICE_NFC) {
            // NFC
            byte[] randomNumBytes = getArguments().getByteArray("randomNum");
            LogUtils.d("========SJ" + Arrays.toString(randomNumBytes));
            // onSuccess goes straight to CardInfoFragment. onFail only logs, so the user gets no
            // message.
            NFCUtil.read(getActivity(), randomNumBytes, new NFCCallback() {

                @Override
                public void onSuccess(String dnString) {
                    LogUtils.d(dnString);
                    startFragment(new CardInfoFragment());
                }

                @Override
                public void onFail(String errMsg) {
                    LogUtils.d(errMsg);
                }
            });
        }

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // nfcAdapter is null unless onCreate reached the initialized NFC case, so this check keeps
        // dispatch from being enabled without an adapter.
        if (currentDevice == DefaultDevice.DEVICE_NFC && nfcAdapter != null) {
            setupForegroundDispatch(getActivity(), nfcAdapter);
        }
        System.out.println("ExampleFragment--onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("ExampleFragment--onStop");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_device:
                if (currentDevice == DefaultDevice.DEVICE_BLUETOOTH) {
                    Toast.makeText(getActivity(), "请把身份证贴近蓝牙读卡器读卡区域", Toast.LENGTH_SHORT).show();
                } else if (currentDevice == DefaultDevice.DEVICE_NFC) {
                    Toast.makeText(getActivity(), "请把身份证贴近手机背面", Toast.LENGTH_SHORT).show();
                }
                break;
            // 蓝牙
            case R.id.bt_scan_bluetooth:
                // The button text holds the connection state. "扫描蓝牙" opens the picker; any other
                // text disconnects, restores that label and disables reading.
                if (scanBtn.getText().equals("扫描蓝牙")) {
                    Intent intent = new Intent(getActivity(), BlueToothSelectActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    BlueToothUtil.disconnectDevice();
                    scanBtn.setText("扫描蓝牙");
                    readCardBtn.setEnabled(false);
                }
                break;

            // 读证
            case R.id.bt_read_card:
                // The dialog is indeterminate and cancelable. If the user cancels it, the worker
                // thread keeps running and its message still reaches mHandler.
                pd = ProgressDialog.show(getActivity(), null, "正在读取数据...", true, true);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // These are the same argument bytes the NFC path passes to NFCUtil.read.
                        // The boolean from requestDnString picks the success or fail message.
                        byte[] result = ReadCardFragment.this.getArguments()
                                .getByteArray("randomNum");
                        if (BlueToothUtil.requestDnString(result)) {// 调用接口发送身份信息
                            mHandler.sendEmptyMessage(READ_CARD_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(READ_CARD_FAIL);
                        }
                    }
                }).start();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // The picker activity returns the chosen device under "selected_device".
            final BluetoothDevice device = data.getParcelableExtra("selected_device");
            pd = ProgressDialog.show(getActivity(), null, "正在连接蓝牙...", true, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The connect call runs on a new thread, and its boolean outcome reaches the
                    // UI only through mHandler.
                    if (BlueToothUtil.connectDevice(device)) {
                        mHandler.sendEmptyMessage(CONNECT_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(CONNECT_FAIL);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the Bluetooth reader whichever device type was chosen.
        BlueToothUtil.disconnectDevice();
        readCardBtn.setEnabled(false);
    }

    /**
     * @param activity The corresponding {@link Activity} requesting foreground dispatch.
     * @param adapter The {@link NfcAdapter} used for foreground dispatch.
     */

    public static void setupForegroundDispatch(Activity activity, NfcAdapter adapter) {
        // The pending intent targets the same activity class with FLAG_ACTIVITY_SINGLE_TOP, so a
        // discovered tag is delivered to the running activity's onNewIntent rather than starting a
        // new instance.
        Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);

        IntentFilter[] filters = new IntentFilter[2];

        // The two filters accept any TAG_DISCOVERED or TECH_DISCOVERED intent. Passing null tech
        // lists adds no further tech restriction.
        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);

        filters[1] = new IntentFilter();
        filters[1].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);

        adapter.enableForegroundDispatch(activity, pendingIntent, filters, null);
    }

    /**
     * @param activity The corresponding {@link Activity} requesting to stop the foreground dispatch.
     * @param adapter The {@link NfcAdapter} used for the foreground dispatch.
     */
    public static void stopForegroundDispatch(Activity activity, NfcAdapter adapter) {
        adapter.disableForegroundDispatch(activity);
    }
}
