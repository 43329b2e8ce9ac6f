/*
 * Builds a card dialog showing the user's name, company, job and avatar from shared preferences,
 * plus a VIP QR image. The QR content is "vcode" followed by the stored code, drawn with the
 * vip_logo bitmap and written to vip.jpg in the cache directory. That file is regenerated on every
 * call, so it always matches the current code. getDialog is the entry point and makes a fresh
 * instance and view each time.
 */
package com.dalvivex.www.friendly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.ToCreateQRUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

/**
 * vip
 */

public class MyQRVipDialog {
    private Context context;
    private Dialog dialog;
    private ImageView qrImg;
    private ImageView avatar;
    private TextView name;
    private TextView company;
    private TextView job;

    public MyQRVipDialog(Context context_) {
        context = context_;
    }

    /**
     * Static entry point; each call builds a new instance and view.
     */
    public static Dialog getDialog(Context context) {
        return new MyQRVipDialog(context).setupDialogQR();
    }

    private Dialog setupDialogQR() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_qr_msg, null);
        avatar = (ImageView) view.findViewById(R.id.avatar_msgQrDialog);
        qrImg = (ImageView) view.findViewById(R.id.qr_msgQrDialog);
        name = (TextView) view.findViewById(R.id.name_msgQrDialog);
        company = (TextView) view.findViewById(R.id.company_msgQrDialog);
        job = (TextView) view.findViewById(R.id.job_msgQrDialog);

        company.setText(ApplicationUtils.sharedPreferences.getString("companyName",""));
        job.setText(ApplicationUtils.sharedPreferences.getString("jobName",""));

        // Uses the stored mobile number when userName is missing or empty.
        String username = ApplicationUtils.sharedPreferences.getString("userName", "");
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else {
            name.setText(ApplicationUtils.sharedPreferences.getString("mobile", ""));
        }
        String avatarUrl = ApplicationUtils.sharedPreferences.getString("user_photo_url", "");
        UrlPathUtils.toSetLogoOrPic(avatar, avatarUrl);
        // VIP logo bitmap handed to createQRImage together with the content.
        Bitmap orgBm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.vip_logo);
        String picPath = ApplicationUtils.context.getCacheDir() + "/vip.jpg";

        // No existence check: the 480 by 480 image is rewritten on each call, so it always
        // reflects the current stored code.
        ToCreateQRUtils.createQRImage("vcode" + ApplicationUtils.sharedPreferences.getString("code", ""), 480, 480, orgBm, picPath);
        // Decodes the file just written; decodeFile gives null if it cannot be read, leaving the
        // view blank.
        qrImg.setImageBitmap(BitmapFactory.decodeFile(picPath));


        builder.setView(view);
        dialog = builder.create();

        return dialog;
    }
}
