/*
 * Builds a confirmation dialog that signs the user up for an activity by id and, on success, turns
 * the caller's enlist button into a disabled, gray "already enlisted" state. enlistAct(Context)
 * first creates the HTTP helper with its reply callback, then inflates the view and builds the
 * dialog. Tapping OK posts actId to /activity_signUp. The reply re-enables OK, shows a toast and
 * dismisses the dialog. setActId must be called before OK is tapped. The fields dialog, ok and
 * mContext are shared between the builder and the reply callback.
 */
package com.dalvivex.www.friendly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * 报名
 */

public class MyEnlistDialog {

    private Button enlistBtn;
    private Dialog dialog;
    private Button cancel;
    private Button ok;
    private Context mContext;
    private TextView textView;
    private String actId;
    private RequestParams requestParams;
    private HttpUtilsDownload httpUtilsDownload;

    /**
     * The caller's button, restyled after a successful sign-up.
     */
    public MyEnlistDialog(Button button) {
        enlistBtn = button;
    }

    /**
     * 设置活动id
     *
     * @param id
     */
    public synchronized void setActId(String id) {
        actId = id;
    }

    /**
     * 报名
     *
     * @param context
     * @return
     */
    public synchronized Dialog enlistAct(Context context) {
        // Stored first because the reply callback uses it for toasts and resources.
        mContext = context;
        // Creates the HTTP helper that OK sends through; each call replaces the previous helper.
        enlistAct();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_enlist_act, null);
        cancel = (Button) view.findViewById(R.id.cancel_enlistDialog);
        ok = (Button) view.findViewById(R.id.ok_enlistDialog);
        textView = (TextView) view.findViewById(R.id.text_enlistDialog);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without sending anything.
                dialog.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK is disabled until the reply arrives, so one request is sent with a single id.
                v.setEnabled(false);
                // Params are built at tap time, so the id from the latest setActId call is sent.
                requestParams = UrlPathUtils.backUrlWithApi("/activity_signUp");
                requestParams.addBodyParameter("id", actId);
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });

        builder.setView(view);
        dialog = builder.create();
        // Outside taps do not close it; only cancel or a server reply does.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private synchronized void enlistAct() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                // Re-enabled on every reply, successful or not, so the user can try again.
                ok.setEnabled(true);
                MyLog.i("enlistDialog", "result;" + result + "  " + actId);
                // The reply is parsed with fastjson; code 0 counts as success, and any other code
                // shows the server's error message.
                AllBeanInfo beanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                if (beanInfo.getCode() == 0) {
                    UrlPathUtils.setupToast(mContext, mContext.getResources().getString(R.string.success));
                    enlistBtn.setText(mContext.getString(R.string.also_enlist_act));
                    enlistBtn.setEnabled(false);
                    // setBackground exists only from API 16 (JELLY_BEAN); older devices use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        enlistBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_gray_button_solid_bg));
                    } else {
                        enlistBtn.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_gray_button_solid_bg));
                    }
                    enlistBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorGrayClubSearch));
                } else {
                    UrlPathUtils.setupToast(mContext, beanInfo.getErrorMessage());
                }

                // Closes after every reply, whatever the code.
                dialog.dismiss();
            }
        });

        MyLog.i("enlistDialog", "result; " + actId);

        requestParams = UrlPathUtils.backUrlWithApi("/activity_signUp");

    }
}
