/*
 * Shows an about page inside the pager's content frame as a zoomable web view. initViews replaces
 * the frame's children with the about layout, sets up zoom and JavaScript, and installs three
 * handlers: link clicks load inside the view only when the network is up, the back key steps back
 * through the view's history, and page load progress is forwarded to the activity's progress bar.
 */
package com.cydanex.idcardauth.base.impl;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.higi.sfz.util.NetworkUtils;
import com.cydanex.idcardauth.R;
import com.cydanex.idcardauth.base.BasePager;
import com.cydanex.idcardauth.utils.ToastUtils;

/**
 * 关于页面
 */
public class AboutPager extends BasePager {
    private WebView webView_about;

    public AboutPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initViews() {
        super.initViews();
        flContent.removeAllViews();
        // 子类想要的显示内容的布局
        View view = View.inflate(mActivity, R.layout.fragment_about, null);
        flContent.addView(view); // 给framelayout添加布局
        webView_about = (WebView) mRootView.findViewById(R.id.webview_about);
        WebSettings webSettings = webView_about.getSettings();
        webSettings.setSupportZoom(true);// 运行对webview进行缩放
        webSettings.setBuiltInZoomControls(true);// 设置是否使用其内置的缩放机制

        webSettings.setJavaScriptEnabled(true);
        webView_about.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { // 有网络时在webview内加载链接
                // Returning true tells the WebView the load was handled here, since loadUrl was
                // already called on it; when offline, a toast is shown and false is returned.
                boolean result = true; // 返回true
                if (NetworkUtils.isConnected(mActivity)) {
                    view.loadUrl(url);
                } else {
                    ToastUtils.TextToast(mActivity, "网络异常，请稍后再试", Toast.LENGTH_LONG);
                    result = false;
                }
                return result;
            }

        });
        webView_about.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back is consumed only while there is history; otherwise false lets the
                    // activity handle the key as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView_about.canGoBack()) {
                        webView_about.goBack();// 返回前一个页面
                        result = true;
                    }
                }
                return result;
            }
        });
        // 设置WebChromeClient
        webView_about.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs 0 to 100 and Activity.setProgress expects 0 to 10000, so 45
                // becomes 4500.
                mActivity.setProgress(newProgress * 100);
            }
        });
        webView_about.loadUrl("http://www.idcard-about.example");
    }
}
