package com.cydanex.idcardauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.cydanex.idcardauth.base.impl.SettingPager;
import com.cydanex.idcardauth.utils.SharedPreferencesUtils;
import com.cydanex.idcardauth.view.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsOnHomeAndTabsSwitchPages() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        NoScrollViewPager pager = main.findViewById(R.id.vp_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.layout_main_quick).isShown());

        int[] tabs = {R.id.rb_home, R.id.rb_setting, R.id.rb_help, R.id.rb_about};
        for (int page = 3; page >= 0; page--) {
            main.findViewById(tabs[page]).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        main.findViewById(R.id.rb_about).performClick();
        main.jump2HomePage();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
    }

    @Test
    public void choosingNfcIsSavedRestoredAndGoesHome() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_setting).performClick();
        main.findViewById(R.id.rb_nfc).performClick();

        assertEquals(1, SharedPreferencesUtils.getInt(main, "default_device", -1));
        assertEquals("该手机没有NFC功能", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0, ((NoScrollViewPager) main.findViewById(R.id.vp_pager)).getCurrentItem());

        SettingPager rebuilt = new SettingPager(main);
        rebuilt.initViews();
        assertTrue(((RadioButton) rebuilt.mRootView.findViewById(R.id.rb_nfc)).isChecked());
    }

    @Test
    public void aboutPageOpensLinksInsideOnlyOnlineAndBackWalksHistory() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_about).performClick();
        WebView web = main.findViewById(R.id.webview_about);
        assertEquals("http://www.idcard-about.example", shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://a.example/1"));
        assertEquals("http://a.example/1", shadowOf(web).getLastLoadedUrl());
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://a.example/2"));
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());

        shadowOf(web).setCanGoBack(true);
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
