/*
 * Base class for the flow's screens. It keeps the FragmentManager from onCreate and wires an
 * optional cancel control that clears the whole back stack. It consumes touches on the root view
 * and swaps screens through startFragment. Subclasses must set mRootView in onCreateView, because
 * onStart reads it.
 */
package com.cydanex.idcardauth.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanex.idcardauth.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseFragment extends Fragment implements OnTouchListener{
	
	public FragmentManager fManage;
	public RelativeLayout relativeLayout_view_top_bar;
	private TextView cancleTV;
	View mRootView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fManage = getFragmentManager();
	}
	@Override
	public void onStart() {
		super.onStart();
		cancleTV = (TextView) mRootView.findViewById(R.id.bt_fragment_cancel);
		// Only layouts that contain bt_fragment_cancel get the clear-stack behaviour.
		if(cancleTV!=null){
			cancleTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fManage.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			});
		}
		// Returning true from onTouch consumes every touch that reaches the root view, so it is
		// not passed on to its parent views.
		mRootView.setOnTouchListener(this);
	}
	/**
	 * 跳转到某个Fragment
	 */
	void startFragment(Fragment fragment){
		FragmentTransaction ft = fManage.beginTransaction();
		ft.replace(R.id.fl_home_content, fragment);
		// addToBackStack(null) lets a back press, or a stack-clearing pop, undo each replace.
		ft.addToBackStack(null);
		ft.commit();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
