/*
 * Screen that shows a web page given by its ActivityBundleInfo: a url, optional query parameters
 * and a title. initView builds openUrl by appending paramMap as query pairs, sizes the top bar,
 * shows a loading animation or a network error layout, configures the WebView and loads the page.
 * Chrome and view clients hide the loader when the page completes or fails, and the retry button
 * reloads openUrl. A JavaScript bridge named Android lets the page report confirmation, which sets
 * RESULT_OK and closes the screen.
 */
package com.cydelor.challenge.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.NetUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity<WebViewActivity.ActivityBundleInfo> {

    private WebView mSettingWeb;
    private ImageView mBack;
    private ImageView mLoadingImage;
    private TextView mWebTxt;
    private LinearLayout mNetWorkErrorLayout;
    private TextView mRetry;
    private String errorHtml = "";
    /**
     * Final address built in initView; the first load and every retry use it.
     */
    private String openUrl = "";

    /**
     * Created on the main thread with the activity; used to hide the retry press overlay after 100
     * ms.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports lifecycle times to Firebase Performance's app start trace under this class name.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.base.WebViewActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.base.WebViewActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.base.WebViewActivity");
        super.onStart();
    }

    @Override
    public void initView() {
        StringBuffer sb = new StringBuffer(activityInfo.url);
        // Example: url a.com/p with {k=v} gives a.com/p?k=v, while a.com/p?x=1 gives
        // a.com/p?x=1&k=v; a url already ending in ? or & gets no extra separator.
        if (ArrayUtils.isEmpty(activityInfo.paramMap)) {
            openUrl = sb.toString();
        } else {
            if (!activityInfo.url.contains("?")) {       //如果没有？加一个
                sb.append("?");
            } else if (!activityInfo.url.endsWith("?") && !activityInfo.url.endsWith("&")) {
                sb.append("&");
            }
            // Pairs follow the map's iteration order, which a HashMap does not fix.
            for (String key : activityInfo.paramMap.keySet()) {
                sb.append(key).append("=").append(activityInfo.paramMap.get(key)).append("&");
            }
            // The map is non-empty in this branch, so a trailing & always exists to drop.
            sb.delete(sb.length() - 1, sb.length());            //去掉最后面的“&”
            openUrl = sb.toString();
        }


        LinearLayout webTopset = (LinearLayout) findViewById(R.id.top_set_rl);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webTopset.getLayoutParams();
        // Selfie builds hide the status bar, so the top bar keeps 50dp; otherwise it grows by the
        // status bar height because content draws beneath it.
        if (VersionManager.isSelfie(this)) {
            layoutParams.height = UIUtils.dp2px(this, 50);
        } else {
            layoutParams.height = UIUtils.dp2px(this, 50) + getStatusBarHeight();
        }
        webTopset.setLayoutParams(layoutParams);

        //加载动画层
        mLoadingImage = (ImageView) findViewById(R.id.loading_image);
        // The cast assumes the layout gives loading_image an AnimationDrawable.
        final AnimationDrawable loadingAnimation = (AnimationDrawable) mLoadingImage.getDrawable();

        //添加提示层
        mNetWorkErrorLayout = (LinearLayout) findViewById(R.id.about_network);
        mRetry = (TextView) findViewById(R.id.about_network_error_retry);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a press overlay for 100 ms as click feedback.
                findViewById(R.id.about_network_error_retry_press).setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.about_network_error_retry_press).setVisibility(View.INVISIBLE);
                    }
                }, 100);

                // Retry rechecks connectivity: still offline keeps the error layout; online hides
                // it, restarts the loader and reloads openUrl.
                boolean isNetworkConnected = NetUtils.isConnected(getApplicationContext());
                if (!isNetworkConnected) {
                    mNetWorkErrorLayout.setVisibility(View.VISIBLE);
                    mLoadingImage.setVisibility(View.GONE);
                } else {
                    mNetWorkErrorLayout.setVisibility(View.GONE);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    loadingAnimation.start();
                    mSettingWeb.loadUrl(openUrl);
                }
            }
        });

        //判断网络
        boolean isNetworkConnected = NetUtils.isConnected(getApplicationContext());
        // This initial check only toggles the layouts; the page load below runs regardless of
        // connectivity.
        if (!isNetworkConnected) {
            mNetWorkErrorLayout.setVisibility(View.VISIBLE);
            mLoadingImage.setVisibility(View.GONE);
        } else {
            mNetWorkErrorLayout.setVisibility(View.GONE);
            mLoadingImage.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }

        mBack = (ImageView) findViewById(R.id.setting_back_btn);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebTxt = (TextView) findViewById(R.id.web_txt);
        if (!TextUtils.isEmpty(activityInfo.title)) mWebTxt.setText(activityInfo.title);
        mSettingWeb = (WebView) findViewById(R.id.setting_web);
        // JavaScript is enabled for the page and for the Android bridge added at the end of this
        // method.
        mSettingWeb.getSettings().setJavaScriptEnabled(true);
        mSettingWeb.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mSettingWeb.requestFocus();

        // No cache: each load goes to the network.
        mSettingWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettingWeb.getSettings().setLoadsImagesAutomatically(true);
        mSettingWeb.getSettings().setBlockNetworkImage(false);
        mSettingWeb.getSettings().setBlockNetworkLoads(false);
        // Wide viewport plus overview mode fit the page width to the screen.
        mSettingWeb.getSettings().setLoadWithOverviewMode(true);
        mSettingWeb.getSettings().setDomStorageEnabled(true);
        mSettingWeb.getSettings().setUseWideViewPort(true);
        mSettingWeb.loadUrl(openUrl);
        mSettingWeb.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView arg0, String arg1) {
                super.onReceivedTitle(arg0, arg1);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Whichever of this and onPageFinished comes first hides the loader; the
                // visibility check stops the other from repeating the work.
                if (mLoadingImage.getVisibility() == View.VISIBLE && newProgress >= 100) {
                    mLoadingImage.setVisibility(View.GONE);
                    mLoadingImage.clearAnimation();
                }
            }
        });

        mSettingWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mLoadingImage.getVisibility() == View.VISIBLE) {
                    mLoadingImage.setVisibility(View.GONE);
                    mLoadingImage.clearAnimation();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 点击连接继续回到此WebView显示.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the loader, replaces the page content with errorHtml and shows the error
                // layout, from which retry reloads openUrl.
                super.onReceivedError(view, errorCode, description, failingUrl);
                mLoadingImage.setVisibility(View.GONE);
                mLoadingImage.clearAnimation();
                view.loadData(errorHtml, "text/html", "UTF-8");
                mNetWorkErrorLayout.setVisibility(View.VISIBLE);
            }
        });
        // Exposed to page scripts as window.Android; only methods marked @JavascriptInterface are
        // callable.
        mSettingWeb.addJavascriptInterface(new JavaScriptInterface(), "Android");
    }

    @Override
    protected void initData2() {
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected boolean isInfoValid() {
        // The screen closes at creation when url is empty.
        return !StringUtils.isEmpty(activityInfo.url);
    }

    public class JavaScriptInterface {
        public JavaScriptInterface() {
        }

        @JavascriptInterface
        public void onConfirmClick() {
            // Lets the page report confirmation: RESULT_OK goes to the starting activity's
            // onActivityResult, then finish plays the back slide.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Extras read by this screen; the field defaults give an empty url, no parameters and an empty
     * title.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {

        private static final long serialVersionUID = 1L;

        public String url = "";
        public Map<String, String> paramMap = new HashMap<>();
        public String title="";
    }
}
