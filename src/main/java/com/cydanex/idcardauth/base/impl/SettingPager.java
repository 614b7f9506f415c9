/*
 * Lets the user pick the default card reader, Bluetooth or NFC, and stores it under the
 * default_device preference as a DefaultDevice code. initViews attaches itself as the radio
 * group's listener and then checks the button matching the stored value, if any. Each selection
 * saves the code, schedules a jump back to the home page after 500 ms through MainActivity, and
 * pops every entry from the fragment back stack. isHaveChosenDevice records whether a reader was
 * already set when the page was built.
 */
package com.cydanex.idcardauth.base.impl;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.higi.sfz.service.NFCUtil;
import com.cydanex.idcardauth.MainActivity;
import com.cydanex.idcardauth.R;
import com.cydanex.idcardauth.base.BasePager;
import com.cydanex.idcardauth.base.DefaultDevice;
import com.cydanex.idcardauth.utils.LogUtils;
import com.cydanex.idcardauth.utils.SharedPreferencesUtils;
import com.cydanex.idcardauth.utils.ToastUtils;

/**
 * 设置设备的首选项
 */
public class SettingPager extends BasePager implements OnCheckedChangeListener {
	private Context context;
	private RadioGroup mRadioGroup;
	private RadioButton rb_bluetooth;
	private RadioButton rb_nfc;
	private boolean isHaveNfc;
	private boolean isHaveChosenDevice = false; // 是否已选择默认的读卡器

	public SettingPager(Activity activity) {
		super(activity);
	}

	@Override
	public void initViews() {
		super.initViews();
		// 设置布局
		flContent.removeAllViews();
		flContent.addView(View.inflate(mActivity, R.layout.fragment_setting, null));
		mRadioGroup = (RadioGroup) mRootView.findViewById(R.id.rg_device_choose);
		rb_bluetooth = (RadioButton) mRootView.findViewById(R.id.rb_bluetooth);
		rb_nfc = (RadioButton) mRootView.findViewById(R.id.rb_nfc);
		// The listener is attached before the stored value is checked below, so restoring a saved
		// choice also runs onCheckedChanged, which writes the same code again and schedules the
		// jump home.
		mRadioGroup.setOnCheckedChangeListener(this);

		int currentDevice = SharedPreferencesUtils.getInt(mActivity, "default_device", DefaultDevice.DEVICE_NOT_DEFINE);
		LogUtils.d("currentDevice =" + currentDevice);
		switch (currentDevice) {
		case DefaultDevice.DEVICE_BLUETOOTH:
			mRadioGroup.check(R.id.rb_bluetooth);
			isHaveChosenDevice = true;
			break;
		case DefaultDevice.DEVICE_NFC:
			mRadioGroup.check(R.id.rb_nfc);
			isHaveChosenDevice = true;
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_bluetooth:
			LogUtils.d("rb_bluetooth");
			SharedPreferencesUtils.putInt(mActivity, "default_device", DefaultDevice.DEVICE_BLUETOOTH);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					((MainActivity) mActivity).jump2HomePage();
					isHaveChosenDevice = true;
				}
			}, 500);
			break;
		case R.id.rb_nfc:
			LogUtils.d("rb_nfc");
			SharedPreferencesUtils.putInt(mActivity, "default_device", DefaultDevice.DEVICE_NFC);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					((MainActivity) mActivity).jump2HomePage();
					isHaveChosenDevice = true;
				}
			}, 500);

			// 判断该手机是否有nfc功能
			if (!NFCUtil.isHaveNFC(mActivity)) {
				ToastUtils.TextToast(mActivity, "该手机没有NFC功能", Toast.LENGTH_LONG);
			}

			break;
		default:
			break;
		}

		// 弹出返回栈
		mActivity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		// The flag turns true only inside the delayed runnables, so it still reads false here
		// right after a first choice.
		if (!isHaveChosenDevice) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					((MainActivity) mActivity).jump2HomePage();
					isHaveChosenDevice = true;
				}
			}, 500);

		}

	}

}
