/*
 * Third step of the flow: starts live detection as soon as the view is built, then shows the
 * captured photo or the failure reason. When a photo is present, the auth button sends the card
 * fields saved in IDcardInfoModel and the photo bytes to the online check. That check opens
 * AuthResultFragment with the result. A failed capture hides the auth button and shows the retry
 * button, which starts detection again.
 */
package com.cydanex.idcardauth.fragment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.higi.sfz.livedetection.LiveDetection;
import com.higi.sfz.livedetection.LiveDetectionResultBean;
import com.higi.sfz.service.IDcardInfoModel;
import com.higi.sfz.service.SfzResultModel;
import com.higi.sfz.service.SfzService;
import com.higi.sfz.service.SfzService.SfzCallback;
import com.cydanex.idcardauth.R;
import com.cydanex.idcardauth.utils.LogUtils;
import com.cydanex.idcardauth.utils.ToastUtils;
import com.cydanex.idcardauth.view.ArrowLinearLayout;
import com.cydanex.idcardauth.view.StepView;

import java.util.HashMap;
import java.util.Map;

public class LiveResultlFragment extends BaseFragment implements OnClickListener {

	private TextView tv_live_alert;
	private ImageView img_live_res;
	private LiveResultlFragment liveResultlFragment;
	private Button authButton;
	private Bitmap bitmap;
	private Button bt_restart_live;

	private static final String picPath =Environment.getExternalStorageDirectory()+"/2.jpg"; 
	private ProgressDialog pd;
	private ArrowLinearLayout arrowLL;
	 
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_live_detect_result,
				container, false);
		arrowLL = (ArrowLinearLayout) mRootView.findViewById(R.id.arrowLinearLayout);
		// Step 3 of 4, the same total that CardInfoFragment uses for non-quick types.
		arrowLL.setArrowLocationByStep(3,4);
		StepView streamStepView = (StepView) mRootView.findViewById(R.id.sv_step);
		streamStepView.setStep(3);
		authButton = (Button) mRootView.findViewById(R.id.bt_click2auth);
		bt_restart_live = (Button) mRootView.findViewById(R.id.bt_restart_live);
		img_live_res = (ImageView) mRootView.findViewById(R.id.img_live_res);
		tv_live_alert = (TextView) mRootView.findViewById(R.id.tv_live_alert);
		bt_restart_live.setOnClickListener(this);
		authButton.setOnClickListener(this);
		// Detection starts every time the view is created; its outcome is handled in
		// onActivityResult.
		LiveDetection.startLiveDetection(this);
		return mRootView;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_click2auth:
			// Until a photo result arrives, this opens AuthResultFragment with no arguments, which
			// shows only layout defaults. onActivityResult replaces this listener once a photo
			// exists.
			startFragment(new AuthResultFragment());
			break;
		case R.id.bt_restart_live:
			LiveDetection.startLiveDetection(this);
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("======Fragment回调这里");
		// The image and the auth button are made visible for any result; the failure branch below
		// hides the button again.
		tv_live_alert.setText("结果");
		img_live_res.setVisibility(View.VISIBLE);
		authButton.setVisibility(View.VISIBLE);

		LiveDetectionResultBean ldr = LiveDetection
				.getLiveDetectionResult(requestCode, resultCode, data);

		// Final so the click listener below can send these same bytes. The request code is not
		// checked, and a null picture takes the failure branch.
		final byte[] bigPic = ldr.getPic_result();

		if (bigPic != null) {
			// Decoded only for display; the raw bytes are what the online check receives.
			bitmap = BitmapFactory.decodeByteArray(ldr.getPic_result(), 0,
					ldr.getPic_result().length);
			img_live_res.setVisibility(View.VISIBLE);
			img_live_res.setImageBitmap(bitmap);
			LogUtils.d("===!!!" + ldr.getbadReason());
			tv_live_alert.setText("照片通过");
			// Replaces the fragment-level listener, so later taps run the online check. Each tap
			// builds a new request and shows a new dialog.
			authButton.setOnClickListener(new OnClickListener() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onClick(View v) {
					Map<String, String> map = new HashMap<String, String>();
					// These are the values CardInfoFragment stored when the user pressed next.
					map.put("idNumber", IDcardInfoModel.getInstance()
							.getIdCardNum());
					map.put("name", IDcardInfoModel.getInstance().getName());
					map.put("validFrom", IDcardInfoModel.getInstance()
							.getValidStartDate());
					map.put("validEnd", IDcardInfoModel.getInstance()
							.getValidEndDate());
					map.put("identityModelByte", "0X13");
					SfzCallback callback = new SfzCallback() {

						@Override
						public void onSuccess(SfzResultModel model) {

							LogUtils.d("MESSAGE:::" + model.getMessage()
									+ "RESULT::" + model.getIdentityResult());
							pd.dismiss();
							Bundle bundle = new Bundle();
							bundle.putSerializable("resultModel", model);
							LogUtils.d(model.getMessage()+"===="+model.getRetCode());
							AuthResultFragment arFragment = new AuthResultFragment();
							arFragment.setArguments(bundle);
							startFragment(arFragment);							

						}

						@Override
						public void onFail(String errMsg) {
							pd.dismiss();
							ToastUtils.TextToast(getActivity(), errMsg, Toast.LENGTH_LONG);

						}
					};

					// Shown before the request so pd is set when either callback dismisses it.
					// Unlike the quick-auth dialog, this one stays cancelable.
					pd = ProgressDialog.show(getActivity(), null, "正在联网认证，请稍后...");

					try {
						SfzService.getAutauthenticationResult(getActivity(),
								map, bigPic, callback);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			// The failure icon and reason replace the photo, and only the retry route is left.
			img_live_res.setImageResource(R.mipmap.higi_icon_fail);
			tv_live_alert.setText(ldr.getbadReason());
			LogUtils.d("+++++++" + ldr.getbadReason());
			authButton.setVisibility(View.GONE);
			tv_live_alert.setVisibility(View.VISIBLE);
			bt_restart_live.setVisibility(View.VISIBLE);
		}
		
		
	}
}
