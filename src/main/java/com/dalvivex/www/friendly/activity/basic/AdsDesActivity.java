/*
 * Loads the URL of the "adsUrlDesAct" extra in a JavaScript-enabled WebView behind a progress
 * dialog. Once loading finishes it copies the page title into the header, and it hands file
 * downloads to whatever app views their URL. The back button and onDestroy both end the screen,
 * and onDestroy also dismisses a dialog that is still up.
 */
package com.dalvivex.www.friendly.activity.basic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;

/**
 * 广告详情：opens the page of extra "adsUrlDesAct" in a WebView; the title follows the page.
 */
@ContentView(R.layout.activity_ads_des)
public class AdsDesActivity extends BaseActivity {
    @ViewInject(R.id.webV_adsDesAct)
    private WebView webV;
    @ViewInject(R.id.title_adsDesAct)
    private TextView title;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中……");
        progressDialog.show();

        webV.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links followed in the page load inside this WebView rather
        // than opening another app.
        webV.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                title.setText(view.getTitle());
                // The isShowing check makes later onPageFinished calls, such as after following a
                // link, harmless.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        webV.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Each download URL becomes an ACTION_VIEW intent, leaving the download to another
                // app.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        webV.loadUrl(getIntent().getStringExtra("adsUrlDesAct"));
    }

    @OnClick({R.id.back_adsDesAct})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.back_adsDesAct:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here because the page may still be loading when the screen closes, and a
        // dialog left showing would outlive its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
