/*
 * Opens a bundled or remote page inside the app's own screen, with a titled header, a back button
 * and a progress indicator. Static helpers build an Intent carrying the URL, a title resource id
 * and flags, and onCreate reads these back, gives up when the URL is empty, and configures a
 * WebView before loading it. The nested client reports page start, finish, error and link
 * navigation to a listener, which the activity uses to show or hide the progress view.
 */
package com.lanvolia.videoeditor.videocreator.module.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.base.BaseActivity;
import app.util.Logger;
import app.util.StatusBarHelper;

import com.lanvolia.videoeditor.videocreator.R;

public class VMWebViewActivity extends BaseActivity {

    /**
     * Set in onCreate before the listener that toggles its visibility is created, so the callback
     * never sees it unassigned.
     */
    public View progressBar;

    /**
     * title must be a string resource id; JavaScript is always disabled for pages opened this way.
     */
    public static void launch(Context context, String url, int title, String activityName) {
        Intent intent = new Intent(context, VMWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("activity_alias", activityName);
        intent.putExtra("enable_js", false);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vids_webview_activity);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.vids_white), true);
        StatusBarHelper.setTransparentStatusBar(this);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // A null or empty URL closes the screen at once, and the return skips all WebView setup
        // and loading.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // An explicit title string takes precedence over the title resource id
        String title = intent.getStringExtra("title_string");
        if (TextUtils.isEmpty(title)) {
            // launch never sets the title_string extra, so its callers always reach this branch;
            // without a title id the app name is shown.
            title = getString(intent.getIntExtra("title", R.string.app_name));
        }

        TextView titleText = findViewById(R.id.vids_white_title);
        titleText.setText(title);
        findViewById(R.id.vids_white_back).setOnClickListener(v -> finish());

        progressBar = findViewById(R.id.progress_bar);
        boolean enableJs = intent.getBooleanExtra("enable_js", false);

        LoadStateClient webViewClient = new LoadStateClient();
        // Any true sets VISIBLE and any false sets GONE, so the last callback wins.
        webViewClient.loadingListener = isLoading -> progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);

        WebView webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        // Defaults to false when the extra is absent, so scripts stay off unless a caller
        // explicitly passes true.
        webSettings.setJavaScriptEnabled(enableJs);
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(url);
        Logger.debug("webview", "url:" + url);
    }

    /**
     * Starts and link navigations report loading true; finished pages and errors report false.
     * Every callback skips notification when no listener is set.
     */
    public static class LoadStateClient extends WebViewClient {

        public LoadStateListener loadingListener;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (null != loadingListener) {
                loadingListener.onLoadingChanged(false);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("webview", "onPageStarted:");
            if (null != loadingListener) {
                loadingListener.onLoadingChanged(true);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (null != loadingListener) {
                loadingListener.onLoadingChanged(false);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (null != loadingListener) {
                loadingListener.onLoadingChanged(true);
            }
            // The default implementation returns false, so the WebView still loads the link itself
            // after the indicator is shown.
            return super.shouldOverrideUrlLoading(view, request);
        }

        public interface LoadStateListener {
            void onLoadingChanged(boolean isLoading);
        }

    }

    public static void openPrivacyPolicy(Context context) {
        // The page is an HTML file packaged in the app's assets, so it loads without a network
        // connection.
        VMWebViewActivity.launch(context, "file:///android_asset/privacy-policy.html", R.string.vids_privacy_policy, "隐私权政策页");
    }

    public static void openUserAgreement(Context context) {
        VMWebViewActivity.launch(context, "file:///android_asset/user-agreement.html", R.string.vids_about_protocol, "用户协议页");
    }
}
