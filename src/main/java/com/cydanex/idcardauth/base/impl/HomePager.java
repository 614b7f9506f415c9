/*
 * Shows the home tab with two authentication choices and a help shortcut. Picking live detection
 * or quick authentication records the mode in the shared AuthType.currentAuthType and then calls
 * forward, which fetches a random number from SfzService behind a progress dialog. On success that
 * number is passed in a Bundle to a ReadCardFragment stacked over the home content; on failure the
 * service message is toasted. The help button instead switches the activity's tab group to the
 * help tab.
 */
package com.cydanex.idcardauth.base.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.higi.sfz.service.SfzResultModel;
import com.higi.sfz.service.SfzService;
import com.cydanex.idcardauth.R;
import com.cydanex.idcardauth.base.AuthType;
import com.cydanex.idcardauth.base.BasePager;
import com.cydanex.idcardauth.fragment.ReadCardFragment;
import com.cydanex.idcardauth.view.StepView;

public class HomePager extends BasePager implements View.OnClickListener {
	private FrameLayout flHomeContent;
	private ProgressDialog pd;
	private StepView mStepView;
	private Handler mHandler;
	private RelativeLayout relativeLayout_view_top_bar;

	public HomePager(Activity activity) {
		super(activity);
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void initViews() {
		super.initViews();
		flContent.addView(View.inflate(mActivity, R.layout.view_home_content, null));
		flHomeContent = (FrameLayout) mRootView.findViewById(R.id.fl_home_content);

		View fragmentView = View.inflate(mActivity, R.layout.fragment_home, null);
		// fl_home_content is also the container forward adds ReadCardFragment to, so the card
		// reader is drawn over these buttons.
		flHomeContent.addView(fragmentView);
		flHomeContent.findViewById(R.id.layout_main_live).setOnClickListener(this);
		flHomeContent.findViewById(R.id.layout_main_quick).setOnClickListener(this);
		// The help button opens the help tab instead of starting an authentication.
		flHomeContent.findViewById(R.id.imageView_main_help).setOnClickListener(this);
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_main_live: // 点击活体检测
			AuthType.currentAuthType = AuthType.LIVE_DETECT;
			break;
		case R.id.layout_main_quick: // 点击快速认证
			AuthType.currentAuthType = AuthType.QUICK_AUTH;
			break;
		case R.id.imageView_main_help: // 点击帮助
			((RadioGroup) mActivity.findViewById(R.id.rg_group)).check(R.id.rb_help);
			// Returns early so that opening help never sets a mode or starts a network request.
			return;
		default:
			break;
		}
		try {
			forward();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void forward() throws Exception {
		// pd is kept in a field so both callbacks can dismiss the same dialog.
		pd = ProgressDialog.show(mActivity, null, "正在联网...");
		SfzService.getRandomNum(mActivity, new SfzService.SfzCallback() {
			@Override
			@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
			public void onSuccess(SfzResultModel sfzResult) {
				pd.dismiss();
				Toast.makeText(mActivity, "联网成功", Toast.LENGTH_SHORT).show();
				// A null result still dismisses the dialog and shows the success toast but opens
				// no fragment.
				if (sfzResult != null) {
					byte[] ramdomNum = sfzResult.getRandomResponseDateByte();
					FragmentManager fragmentManager = mActivity.getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					ReadCardFragment rcf = new ReadCardFragment();
					Bundle bundle = new Bundle();
					bundle.putByteArray("randomNum", ramdomNum);
					rcf.setArguments(bundle);
					fragmentTransaction.add(R.id.fl_home_content, rcf);
					// Adding to the back stack lets the back key remove the fragment and reveal
					// the home buttons; SettingPager pops this whole stack when a reader is
					// chosen.
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}

			@Override
			public void onFail(String msg) {
				pd.dismiss();
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
