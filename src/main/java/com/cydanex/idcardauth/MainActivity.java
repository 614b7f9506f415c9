/*
 * Hosts the four tab pages in a ViewPager that only the bottom RadioGroup can change, and receives
 * NFC tags. onCreate creates the pagers in tab order, runs initViews once on each, then serves
 * their root views through the adapter; a checked radio button's child index becomes the page
 * index. A tag delivered through onNewIntent goes to NFCUtil.readTag, which uses the challenge and
 * callback stored by an earlier NFCUtil.read.
 */
package com.cydanex.idcardauth;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import com.higi.sfz.service.NFCUtil;
import com.cydanex.idcardauth.base.BasePager;
import com.cydanex.idcardauth.base.impl.AboutPager;
import com.cydanex.idcardauth.base.impl.HelpPager;
import com.cydanex.idcardauth.base.impl.HomePager;
import com.cydanex.idcardauth.base.impl.SettingPager;
import com.cydanex.idcardauth.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：首页、设置、帮助、关于四个标签页，由底部标签切换
 */
public class MainActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
    private NoScrollViewPager mViewPager;
    private RadioGroup rgGroup;
    private List<BasePager> mPagers = new ArrayList<BasePager>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 关于页面通过 setProgress 显示网页加载进度
        requestWindowFeature(Window.FEATURE_PROGRESS);
        // Must come after requestWindowFeature, because window features can only be requested
        // before content is set.
        setContentView(R.layout.activity_main);
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_pager);
        rgGroup = (RadioGroup) findViewById(R.id.rg_group);

        // The add order is the page order and must match the order of the buttons in rg_group,
        // since onCheckedChanged uses a button's child index as the page index.
        mPagers.add(new HomePager(this));
        mPagers.add(new SettingPager(this));
        mPagers.add(new HelpPager(this));
        mPagers.add(new AboutPager(this));
        for (BasePager pager : mPagers) {
            pager.initViews();
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPagers.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page keeps the single root view inflated in BasePager, so instantiateItem
                // adds that same view and returns it as its key, and destroyItem removes it again.
                View view = mPagers.get(position).mRootView;
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        rgGroup.setOnCheckedChangeListener(this);
        // The listener is set first so that this initial check fires onCheckedChanged and shows
        // page 0.
        rgGroup.check(R.id.rb_home);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 标签的顺序与页面的顺序一致
        mViewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false);
    }

    /**
     * 回到首页并选中首页标签
     */
    public void jump2HomePage() {
        // Page and tab are set separately; if rb_home was not yet checked, the check also fires
        // onCheckedChanged, which sets page 0 again.
        mViewPager.setCurrentItem(0, false);
        rgGroup.check(R.id.rb_home);
    }

    /**
     * NFC 前台调度把贴近的身份证交给这里（singleTop）
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry a tag start a read; NFCUtil runs the read itself on a background
        // thread.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            NFCUtil.readTag(tag);
        }
    }
}
