/*
 * Second step of the flow: runs an OCR activity for an ID card, fills name, number and validity
 * dates from the result, and reads them aloud with TextToSpeech. On "next", QUICK_AUTH runs the
 * online check here and opens AuthResultFragment with the result. Other types save the edited
 * fields in the IDcardInfoModel singleton and move to live detection. The speech engine is created
 * per scan result and shut down by the switch, by next in QUICK_AUTH, and when the view is
 * destroyed. Date fields open a picker instead of the keyboard.
 */
package com.cydanex.idcardauth.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.higi.sfz.service.IDcardInfoModel;
import com.higi.sfz.service.OcrUtil;
import com.higi.sfz.service.SfzResultModel;
import com.higi.sfz.service.SfzService;
import com.higi.sfz.service.SfzService.SfzCallback;
import com.cydanex.idcardauth.OCRActivity;
import com.cydanex.idcardauth.R;
import com.cydanex.idcardauth.base.AuthType;
import com.cydanex.idcardauth.utils.LogUtils;
import com.cydanex.idcardauth.utils.ToastUtils;
import com.cydanex.idcardauth.view.ArrowLinearLayout;
import com.cydanex.idcardauth.view.StepView;
import com.cydanex.idcardauth.view.SwitchButton;
import com.wintone.passport.sdk.utils.SharedPreferencesHelper;
import com.wintone.passportreader.sdk.CameraActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CardInfoFragment extends BaseFragment implements OnClickListener,OnInitListener{
	/**
	 * Used for both scan launchers. onActivityResult does not check it and hands it on to OcrUtil.
	 */
	public static final int REQUEST_CODE = 999;
	private Button nextBtn;
	private EditText startET,endET,cardNumET,nameET;
	private String starYear;
	private String startMonth;
	private String startDay;
	private String endYear;
	private String endMonth;
	private String endDay;
	/**
	 * The date field that opened the picker; onDateSet writes the chosen date into it.
	 */
	private EditText datePickerCaller;
	private ProgressDialog pd;
	private IDcardInfoModel infoModel;
	private TextToSpeech textToSpeech;
	/**
	 * Built in onActivityResult and spoken later in onInit, once the engine is ready.
	 */
	private String speakText;
	private Button restartScanBT;
	private SwitchButton mSwitchButton;
	private ArrowLinearLayout arrowLinearLayout;
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			int result = textToSpeech.setLanguage(Locale.CHINESE);
			// A missing or unsupported Chinese voice only raises a toast; speaking is still
			// attempted.
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Toast.makeText(getActivity(), "语音包不支持", Toast.LENGTH_SHORT).show();
			}
			// The engine speaks only once it is ready, so the scan result is read aloud from here.
			if (infoModel != null) {
				textToSpeech.speak(speakText, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	}
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_card_info, container,false);
        final StepView stepView = (StepView) mRootView.findViewById(R.id.sv_step);
        mSwitchButton = (SwitchButton) mRootView.findViewById(R.id.switch_play_info);
        nextBtn = (Button) mRootView.findViewById(R.id.bt_next);
        nameET = (EditText) mRootView.findViewById(R.id.et_name);
		cardNumET = (EditText) mRootView.findViewById(R.id.et_IDNum);
        startET = (EditText) mRootView.findViewById(R.id.et_startyear);
		endET = (EditText) mRootView.findViewById(R.id.et_endyear);
		arrowLinearLayout = (ArrowLinearLayout) mRootView.findViewById(R.id.arrowLinearLayout);
		restartScanBT = (Button) mRootView.findViewById(R.id.bt_restart_scan);
		nextBtn.setOnClickListener(this);
		restartScanBT.setOnClickListener(this);
		startET.setOnTouchListener(this);
		endET.setOnTouchListener(this);
		// A tap stops and shuts down the engine; speech does not return until the next scan
		// result.
		mSwitchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlay();
			}
		});
		stepView.setStep(2);
		// The second argument is 3 for QUICK_AUTH, which ends after the online check, and 4
		// otherwise, matching the live-detection screen.
		arrowLinearLayout.setArrowLocationByStep(2,AuthType.currentAuthType == AuthType.QUICK_AUTH?3:4);
		// The scan starts each time the view is created, not only on first entry.
		startOcrActivity();
        return mRootView;
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A fresh engine is created for every result: stopPlay shuts the old one down, and it
		// cannot be reused.
		stopPlay();
		textToSpeech = new TextToSpeech(getActivity(), this);
		// A null model leaves the fields untouched and shows a toast.
		infoModel = OcrUtil.getIDcardResult(requestCode, resultCode, data);
		if (infoModel != null) {
			nameET.setText(infoModel.getName());
			cardNumET.setText(infoModel.getIdCardNum());
			startET.setText(infoModel.getValidStartDate());
			endET.setText(infoModel.getValidEndDate());
			// The dates are yyyyMMdd: the year is the first four characters, month and day two
			// each. A long-term card ends in "长期" instead, which is read as it stands.
			starYear = infoModel.getValidStartDate().substring(0, 4);
			// The start date must hold at least eight characters, or these substring calls throw.
			startMonth = infoModel.getValidStartDate().substring(4, 6);
			startDay = infoModel.getValidStartDate().substring(6, 8);
			String spokenEnd = infoModel.getValidEndDate();
			// For example "20301231" becomes 2030年12月31日. A shorter value, such as the long-term
			// marker, is spoken as is, and endYear, endMonth and endDay keep their earlier values.
			if (spokenEnd.length() >= 8) {
				endYear = spokenEnd.substring(0, 4);
				endMonth = spokenEnd.substring(4, 6);
				endDay = spokenEnd.substring(6, 8);
				spokenEnd = endYear + "年" + endMonth + "月" + endDay + "日";
			}

			// onInit speaks it with QUEUE_FLUSH, which drops anything still queued on this engine.
			if (textToSpeech != null && !textToSpeech.isSpeaking()) {
				// A pitch of 0.5 is half the normal pitch of 1.0.
				textToSpeech.setPitch(0.5f);
				speakText = "身份证识别结果姓名" + infoModel.getName()
						+ "身份证号" + infoModel.getIdCardNum()
						+ "起始日期" + starYear + "年" + startMonth + "月" + startDay + "日"
						+ "截止日期" + spokenEnd
						+ "识别无误请点击下一步";
			} else {
				ToastUtils.TextToast(getActivity(), "mspeak 为空", Toast.LENGTH_LONG);
			}
		} else {
			Toast.makeText(getActivity(), "infoModel为空", Toast.LENGTH_SHORT).show();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_restart_scan:
			startOcrActivity();
			break;
		case R.id.bt_next:
			// QUICK_AUTH checks online straight away. Any other type stores the edited fields in the
			// IDcardInfoModel singleton, where live detection reads them back.
			if(AuthType.currentAuthType == AuthType.QUICK_AUTH){
				// An exception thrown while sending is printed and the screen stays as it is.
				try {
						stopPlay();
						authencate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				IDcardInfoModel model = IDcardInfoModel.getInstance();
				model.setName(nameET.getText().toString());
				model.setIdCardNum(cardNumET.getText().toString());
				model.setValidStartDate( startET.getText().toString());
				model.setValidEndDate(endET.getText().toString());
				// The next screen gets no arguments; it reads the card fields back from the
				// singleton.
				LiveResultlFragment liveResultlFragment = new LiveResultlFragment();
				startFragment(liveResultlFragment);
			}
			
			break;
		default:
			break;
		}
	}
	//联网身份认证
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void authencate() throws Exception {
		pd = ProgressDialog.show(getActivity(), null, "正在联网认证，请稍候...");
		// Not cancelable, so the user waits until onSuccess or onFail dismisses it.
		pd.setCancelable(false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("idNumber", cardNumET.getText().toString());
		map.put("name", nameET.getText().toString());
		map.put("validFrom", startET.getText().toString());
		map.put("validEnd", endET.getText().toString());
		// Same fixed value that the live-detection request sends.
		map.put("identityModelByte", "0X13");
		SfzCallback callback = new SfzCallback() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onSuccess(SfzResultModel model) {
				LogUtils.d("MESSAGE:::" + model.getMessage() + "RESULT::" + model.getIdentityResult());
				pd.dismiss();
				Bundle bundle = new Bundle();
				bundle.putSerializable("resultModel", model);
				AuthResultFragment arFragment = new AuthResultFragment();
				arFragment.setArguments(bundle);
				// The result screen goes on the back stack above this one, and its home button
				// clears both.
				startFragment(arFragment);
				LogUtils.d("TAG", "身份认证结果编码：" + model.getIdentityResult() + "认证结果信息：" + model.getMessage() + "联网" + model.getRetCode());
			}
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onFail(String errMsg) {
				pd.dismiss();
				Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
			}
		};
		SfzService.getAutauthenticationResult(getActivity(), map, callback);
	}
	@SuppressLint("NewApi")
	private void startOcrCamera() {
		LogUtils.d("==============启动相机===============");
		Intent intent = new Intent();
		intent.setClass(getActivity(), CameraActivity.class);
		intent.putExtra("nMainId", SharedPreferencesHelper.getInt(getActivity(), "nMainId", 2));
		intent.putExtra("devcode",getString(R.string.dev_code));
		startActivityForResult(intent, REQUEST_CODE);
	}
	/**
	 * 启动全能扫描王
	 */
	private void startOcrActivity(){
		LogUtils.d("==========启动全能扫描王==========");
		Intent intent = new Intent();
		intent.setClass(getActivity(),OCRActivity.class);
		startActivityForResult(intent,REQUEST_CODE);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showDatePickDialog() {
		// The dialog opens on today's date, not on the field's current value.
		Calendar c = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),

                new OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int monthOfYear,

                                          int dayOfMonth) {

                        // monthOfYear is zero-based, hence the +1 in both the toast and the stored
                        // text.
                        Toast.makeText(getActivity(), "您选择了：" + year + "年" + (monthOfYear + 1)

                                + "月" + dayOfMonth + "日", Toast.LENGTH_SHORT).show();

                        if (datePickerCaller != null) {

                            // Writes yyyyMMdd, the same form the OCR dates use. For example month
                            // index 2 and day 5 add "0305" after the year.
                            datePickerCaller.setText(year + String.format("%02d", (monthOfYear + 1)) + String.format("%02d", dayOfMonth));

                        }

                    }

                }

                , c.get(Calendar.YEAR) // 传入年份
                , c.get(Calendar.MONTH) // 传入月份
                , c.get(Calendar.DAY_OF_MONTH) // 传入天数
        );

        datePickerDialog.show();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Shuts the engine down so speech stops once the view is gone.
		stopPlay();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The base onTouch always returns true, so its result is ignored here.
		super.onTouch(v, event);
		// Only ACTION_DOWN opens the picker, so a tap opens one dialog rather than one for the
		// press and one for the release.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			switch(v.getId()){
			case R.id.et_startyear:
				datePickerCaller = (EditText) v;
				showDatePickDialog();
				break;
			case R.id.et_endyear:
				datePickerCaller = (EditText) v;
				showDatePickDialog();
				break;
			default:
				break;
			}
		}
		// Consuming the touch keeps the EditText from handling it, so the field gets no focus or
		// keyboard and dates change only through the picker.
		return true;
	}

	
	private void stopPlay() {
		// The field is not cleared afterwards, so each later call repeats stop and shutdown on the
		// same engine.
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
	}
}
