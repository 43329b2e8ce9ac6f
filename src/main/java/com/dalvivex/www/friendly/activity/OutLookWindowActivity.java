/*
 * Shows a titled HTML page in a WebView. If the intent carries a QuestionsInfo under
 * paramQuestion, its title and content are rendered at once. Otherwise the title comes from the
 * title extra and the content is fetched from the provision endpoint using the type extra. A
 * progress dialog opened in onCreate closes when content comes from the extra, when a page
 * finishes loading, or when the request reports an error. Download links are handed to another app
 * through ACTION_VIEW.
 */
package com.dalvivex.www.friendly.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.QuestionsInfo;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_out_look_window)
public class OutLookWindowActivity extends BaseActivity {
    @ViewInject(R.id.webV_outLookAct)
    private WebView webV;
    @ViewInject(R.id.title_outLookAct)
    private TextView title;

    private RequestParams clubParams;
    /**
     * Holds this activity so the request callback can pass it to setupToast as the context.
     */
    private OutLookWindowActivity instance;
    private HttpUtilsDownload httpUtilsWelcome;
    private ProgressDialog progressDialog;
    private QuestionsInfo questionsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        instance = this;
        // The dialog is shown before either branch, so both paths start with it visible, and
        // touching outside cannot close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("加载中……");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();


        questionsInfo = getIntent().getParcelableExtra("paramQuestion");
        // Content supplied in the extra needs no request, so the dialog is closed right away.
        if (questionsInfo != null) {
            title.setText(questionsInfo.getTitle());
            UrlPathUtils.backHtmlString(webV, questionsInfo.getContent());
            progressDialog.dismiss();
        } else {
            title.setText(getIntent().getStringExtra("title"));
            getAllClubFile();
        }
        // On the fetch path with code 0, onPageFinished is where the dialog gets closed.
        webV.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        // Download links are not handled inside the WebView; the URL goes to whatever app handles
        // ACTION_VIEW for it.
        webV.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @OnClick({R.id.back_outLookAct
    })
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.back_outLookAct:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the type extra to provision. A code of 0 renders the data object's content, any other
     * code toasts errorMessage, and a result that parses to null toasts a fixed message. Both
     * error branches also close the dialog.
     */
    private void getAllClubFile() {
        httpUtilsWelcome = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    if (jsonObject.getInteger("code") == 0) {
                        // data is read as text and parsed again into its own object, of which only
                        // content is used.
                        JSONObject jsob = JSON.parseObject(jsonObject.getString("data"));
                        UrlPathUtils.backHtmlString(webV, jsob.getString("content"));
                    } else {
                        UrlPathUtils.setupToast(instance, jsonObject.getString("errorMessage"));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    UrlPathUtils.setupToast(instance, "加载出错");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
        // The request is built after the callback exists and is sent immediately, and the reply
        // arrives through backInfo above.
        clubParams = UrlPathUtils.backUrlWithApi("/provision");
        clubParams.addBodyParameter("type", getIntent().getStringExtra("type"));
        httpUtilsWelcome.downloadDataByNew(clubParams);
    }
}
