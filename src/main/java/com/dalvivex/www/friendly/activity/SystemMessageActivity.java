/*
 * Shows the user's system messages in a pull-to-refresh list and lets them clear all of them from
 * a dialog. onCreate injects views, builds that dialog and shows it at once with its spinner, so
 * it also acts as the loading indicator. It then sets up the adapter and sends "/getMessage". The
 * response callback fills the shared systemMessageList, shows or hides the empty view and
 * dismisses the dialog. Pull-to-refresh resends the same request with isRefresh set, so the next
 * response replaces the list instead of appending. Confirming in the dialog sends
 * "/delAllNotifications", after which the confirm button only closes the dialog.
 */
package com.dalvivex.www.friendly.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.MsgNoticeListAdapter;
import com.dalvivex.www.friendly.bean.SystemMessage;
import com.dalvivex.www.friendly.bean.SystemMessageInfo;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_system_message)
public class SystemMessageActivity extends BaseActivity {
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private Dialog dialog;
    private TextView textView, sure;
    private ProgressBar progressBar;
    private List<SystemMessageInfo> systemMessageList;
    private HttpUtilsDownload httpUtilsDownload, httpUtilsMsg;
    private MsgNoticeListAdapter adapter;
    private int page = 0, total = -1;
    private boolean isHave = true;
    private RequestParams requestParams;
    /**
     * Starts true so the first response replaces the list. The response callback clears it after
     * one replacement, and the refresh listener sets it again.
     */
    private boolean isRefresh = true;
    /**
     * Becomes true when the first clear-all response arrives, whether it succeeded or not, and is
     * never reset. From then on the confirm button only closes the dialog.
     */
    private boolean isDismiss = false;

    @ViewInject(R.id.swipe_systemAct)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.noData_systemMsgAct)
    private LinearLayout noData;
    @ViewInject(R.id.listV_systemMsgAct)
    private ListView listV;


    /**
     * xUtils binds both ids to this method through the OnClick annotation.
     */
    @SuppressWarnings("unused")
    @OnClick({R.id.back_systemMsgAct, R.id.finish_systemMsgAct})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.back_systemMsgAct:
                finish();
                break;
            case R.id.finish_systemMsgAct:
                // The dialog is built from onCreate. This line restores the confirm label, which a
                // successful clear replaces with a close label.
                if (dialog != null) {
                    sure.setText("确定");
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any injected field below (swipeRefreshLayout, listV, noData) is used, or
        // those fields are still null.
        ViewUtils.inject(this);

        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-fetches the whole list with the stored requestParams. isRefresh makes the
                // callback clear the old entries before adding the new ones.
                isHave = true;
                isRefresh = true;
                page = 1;
                httpUtilsMsg.downloadDataByNew(requestParams);
            }
        };

        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout, onRefreshListener);

        // The dialog widgets and the list and adapter are read by the response callback, so they
        // are created before the request is sent.
        rejustDialog();
        setupListVNotice();
        getMessageByUrl();


        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while position 0 is first and its child sits at
                // top 0, so scrolling back up inside the list does not start a refresh. When no
                // child exists at that index, the enabled state is left as it was.
                View firstView = view.getChildAt(firstVisibleItem);
                if (firstView != null) {
                    if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * listview のセット
     */
    public void setupListVNotice() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Only a top margin is set, taken from padding_margin_small.
        layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.padding_margin_small), 0, 0);
        listV.setLayoutParams(layoutParams);

        // The same list object is shared with the adapter. Both callbacks change it in place and
        // then call notifyDataSetChanged.
        systemMessageList = new ArrayList<>();
        adapter = new MsgNoticeListAdapter(systemMessageList, this);
        listV.setAdapter(adapter);
    }

    /**
     * xutilsによて接続
     */
    public void getMessageByUrl() {
        httpUtilsMsg = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String unicodeResult) {
                try {
                    JSONObject jsonObject = JSON.parseObject(unicodeResult);
                    // A code of 0 means success. The payload is nested: the "data" string is
                    // parsed, and its own "data" field becomes the SystemMessage.
                    if (jsonObject.getInteger("code") == 0) {
                        SystemMessage systemMessage = JSON.parseObject(JSON.parseObject(
                                        jsonObject.getString("data"))
                                        .getString("data"),
                                SystemMessage.class);
                        if (isRefresh) {
                            systemMessageList.clear();
                            isRefresh = false;
                        }
                        // Customize entries come first, then trigger entries, in the order the
                        // server returned them.
                        systemMessageList.addAll(systemMessage.getCustomize());
                        systemMessageList.addAll(systemMessage.getTrigger());
                        if (systemMessageList.size() > 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        // On a nonzero code the server's errorMessage is shown as a toast, and the
                        // list is left unchanged.
                        UrlPathUtils.setupToast(getApplicationContext(), jsonObject.getString("errorMessage"));
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // A parse failure, or a missing field that throws, ends up here and shows the
                    // empty view.
                    noData.setVisibility(View.VISIBLE);
                }

                // This runs for every outcome. It switches the dialog from its spinner to the
                // prompt and button, then closes the loading dialog.
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                sure.setVisibility(View.VISIBLE);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });

        // Kept in a field so the refresh listener can resend exactly this request.
        requestParams = UrlPathUtils.backUrlWithApi("/getMessage");
        httpUtilsMsg.downloadDataByNew(requestParams);
    }

    /**
     * all clear
     */
    private void deleteAllMessage() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String unicodeResult) {
                // The button is made clickable again for both success and failure, so the user can
                // always close the dialog.
                isDismiss = true;
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                sure.setClickable(true);
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(unicodeResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    if (jsonObject.getInteger("code") == 0) {
                        textView.setText("已清空");
                        sure.setText("关闭");
                        // The server has cleared the messages, so the local list is emptied
                        // directly instead of fetching again.
                        systemMessageList.clear();
                        adapter.notifyDataSetChanged();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        // The dialog stays open with the failure text. Because isDismiss is
                        // already true, the next press closes it.
                        textView.setText(getString(R.string.failed));
                    }
                } else {
                    textView.setText(getString(R.string.failed));
                }
            }
        });

        RequestParams params = UrlPathUtils.backUrlWithApi("/delAllNotifications");
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * Dialog delete all
     */
    private void rejustDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert_audit, null);
        textView = (TextView) view.findViewById(R.id.text_alertDialog);
        sure = (TextView) view.findViewById(R.id.sure_auditDialog);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        // The dialog starts in its loading state: spinner visible, prompt and button hidden.
        progressBar.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        textView.setText("确认清空全部系统消息？");
        sure.setVisibility(View.GONE);

        builder.setView(view);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDismiss) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    // Disabling the button stops repeat requests while the delete is pending. The
                    // delete callback re-enables it.
                    sure.setClickable(false);
                    deleteAllMessage();
                }
            }
        });

        dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Shown immediately as the loading indicator for the first fetch. The "/getMessage"
        // callback dismisses it.
        dialog.show();
    }

}
