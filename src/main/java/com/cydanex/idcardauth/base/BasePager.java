/*
 * Base for the home tab pages: the constructor inflates base_pager and finds its fl_content frame,
 * MainActivity calls initViews once, where subclasses fill flContent, and then puts mRootView into
 * the ViewPager.
 */
package com.cydanex.idcardauth.base;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.cydanex.idcardauth.R;

/**
 * 首页各标签页的基类：mRootView 放入 ViewPager，子类在 initViews 中向 flContent 填充内容。
 */
public class BasePager {
    public Activity mActivity;
    public View mRootView;
    public FrameLayout flContent;

    public BasePager(Activity activity) {
        mActivity = activity;
        // Inflated without a parent so the pager adapter can add it to its container later.
        mRootView = View.inflate(activity, R.layout.base_pager, null);
        flContent = (FrameLayout) mRootView.findViewById(R.id.fl_content);
    }

    /**
     * 初始化页面内容，页面创建时调用一次
     */
    public void initViews() {
    }
}
