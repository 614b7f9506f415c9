/*
 * Builds the help tab by replacing the pager's content frame with the help layout and looking up
 * its website text, view pager and help button. Only the website text gets a click listener, and
 * that listener does nothing when tapped.
 */
package com.cydanex.idcardauth.base.impl;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydanex.idcardauth.R;
import com.cydanex.idcardauth.base.BasePager;
import com.cydanex.idcardauth.view.NoScrollViewPager;

public class HelpPager extends BasePager {
    private TextView tv_company_website;
    private NoScrollViewPager mViewPager;
    private Button imageView_main_help;

    public HelpPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Clearing first keeps repeated initViews calls from stacking layouts in the frame.
        flContent.removeAllViews();
        View view = View.inflate(mActivity, R.layout.fragment_help, null);
        flContent.addView(view);

        tv_company_website = (TextView) mRootView.findViewById(R.id.tv_company_website);
        mViewPager = (NoScrollViewPager) mRootView.findViewById(R.id.vp_pager);
        imageView_main_help = (Button) mRootView.findViewById(R.id.imageView_main_help);

        tv_company_website.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }
}
