/*
 * Shows the outcome of an online identity check and offers a way back to the start of the flow.
 * The result arrives as a SfzResultModel under the "resultModel" argument. The first digit of its
 * identity result code sets the comparison row, and the second digit sets the image row only in
 * live-detection mode. The raw result code and the connection code are shown as they arrive.
 */
package com.cydanex.idcardauth.fragment;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.higi.sfz.service.SfzResultModel;
import com.cydanex.idcardauth.R;
import com.cydanex.idcardauth.base.AuthType;

public class AuthResultFragment extends BaseFragment implements OnClickListener{
	private Button homeBtn;
	private TextView dnResultTV,imageResultTV,resultCodeTV,connectCodeTV;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_auth_result,container,false);
		homeBtn = (Button) mRootView.findViewById(R.id.bt_back_to_home);
		homeBtn.setOnClickListener(this);
		dnResultTV = (TextView) mRootView.findViewById(R.id.tv_dn_result);
		imageResultTV = (TextView) mRootView.findViewById(R.id.tv_image_result);
		resultCodeTV = (TextView) mRootView.findViewById(R.id.tv_result_code);
		connectCodeTV = (TextView) mRootView.findViewById(R.id.tv_connect_code);
		initView();
		return mRootView;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView(){
		// With no arguments the views keep their layout defaults. LiveResultlFragment opens this
		// screen that way before a photo result exists.
		Bundle bundle = getArguments();
		if(bundle != null && bundle.containsKey("resultModel")){
			SfzResultModel model = (SfzResultModel) bundle.getSerializable("resultModel");
			String identityResult = model.getIdentityResult();
			String connectResultCode = model.getRetCode();
			// identityResult must hold at least two digit characters. For example "01" gives
			// dnResult 0 and imageResult 1. A shorter or non-digit string makes substring or
			// parseInt throw.
			int dnResult = Integer.parseInt(identityResult.substring(0,1));
			int imageResult = Integer.parseInt(identityResult.substring(1,2));
			//生物认证:认证通过时更新UI显示
			if(dnResult == 0){
				dnResultTV.setText("比对通过");
				dnResultTV.setTextColor(Color.GREEN);
				// The image digit is shown only for LIVE_DETECT; every other type shows "not
				// applicable". Nothing changes when dnResult is non-zero.
				if(AuthType.currentAuthType == AuthType.LIVE_DETECT){
					if(imageResult == 0){
						imageResultTV.setText("比对通过");
						imageResultTV.setTextColor(Color.GREEN);
					}
				}else{	//并非生物认证保证UI显示一致
					imageResultTV.setText("不适用");
					imageResultTV.setTextColor(this.getResources().getColor(R.color.font_gray));
				}
			}
			// The raw code and the connection code are shown whatever the digits were.
			resultCodeTV.setText(identityResult);
			connectCodeTV.setText(connectResultCode);
		}
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back_to_home:
			// Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack
			// entry. The container is left with what it held before the first startFragment.
			fManage.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;
		default:
			break;
		}
	}
}
