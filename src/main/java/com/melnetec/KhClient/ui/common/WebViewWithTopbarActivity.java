package com.melnetec.KhClient.ui.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.widget.EnhancedWebView;
import com.melnetec.KhClient.widget.LoadingView;

public class WebViewWithTopbarActivity extends BaseAppCompatActivity {
    private ImageButton backBtn;
    private TextView titleNameTv;
    private EnhancedWebView mNewWebView;
    private ProgressBar progressBar;
    private LoadingView loadingView;
    private String shareTitle;
    /**
     * Holds the raw "URL" extra until onCreate replaces it with the formatted form.
     */
    private String Url;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        setContentView(R.layout.activity_enhanced_webview);
        shareTitle = intent.getStringExtra("shareTitle");
        Url = intent.getStringExtra("URL");
        loadingView = findViewById(R.id.loading_view);
        loadingView.setStatue(0);
        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        progressBar = findViewById(R.id.webviewProgressBar);
        String title = intent.getStringExtra("title");
        // An explicit title is kept; otherwise the bar is filled later from the page title.
        if(!TextUtils.isEmpty(title)){
            titleNameTv.setText(title);
        }
        mNewWebView  = findViewById(R.id.webview);
        WebSettings webSettings = mNewWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mNewWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The extra is read again on each callback, so the page title only ever fills in
                // when no title was passed.
                String title = intent.getStringExtra("title");
                if(titleNameTv!=null && TextUtils.isEmpty(title))
                    titleNameTv.setText(view.getTitle());

                // At 100 the bar is hidden; below it the bar is made visible again, because a
                // later navigation starts while it is still gone from the previous finish.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    loadingView.setStatue(4);
                } else {
                    // Past 40 percent the loading view is switched to state 4 early, if it is
                    // still visible, so the page shows before loading completes.
                    if(newProgress>40 && loadingView.getVisibility()==View.VISIBLE)
                        loadingView.setStatue(4);
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mNewWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //判断WebView点击的url
                if( url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                }else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        Url = formatUrl(Url);
        mNewWebView.loadUrl(Url);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNewWebView.canGoBack()){
                    mNewWebView.goBack();
                }else{
                    finish();
                }
            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both branches fall through to return false.
            if(mNewWebView.canGoBack()){
                mNewWebView.goBack();
                return false;
            }else{
                finish();
            }
        }
        return false;
    }

    private String formatUrl(String url) {
        String retulstUrl = url;
        // A null or empty address is returned unchanged.
        if ((retulstUrl != null) && (!TextUtils.isEmpty(retulstUrl))) {
            String urlString = retulstUrl.toLowerCase();
            if ((!urlString.startsWith("http://")) && (!urlString.startsWith("https://")) && (!urlString.startsWith("file:///"))) {
                retulstUrl = "http://" + retulstUrl;
            }
        }
        return retulstUrl;
    }
}
