/*
 * Builds a card dialog showing the user's name, company, job and avatar from shared preferences,
 * plus a QR image stored in the app cache directory. The QR file is generated only when it does
 * not exist yet. It encodes a registration link built from the stored code and userId, with the
 * app icon. Later calls reuse the file. getDialog is the entry point, and each call makes a fresh
 * instance and view.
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

import java.io.File;

public class MyQRDialog {

    private Context context;
    private Dialog dialog;
    private ImageView qrImg;
    private ImageView avatar;
    private TextView name;
    private TextView company;
    private TextView job;

    public MyQRDialog(Context context_) {
        context = context_;
    }

    /**
     * Static entry point; builds a new instance and returns its dialog.
     */
    public static Dialog getDialog(Context context) {
        return new MyQRDialog(context).setupDialogQR();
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

        // Falls back to the stored mobile number when userName is missing or empty.
        String username = ApplicationUtils.sharedPreferences.getString("userName", "");
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else {
            name.setText(ApplicationUtils.sharedPreferences.getString("mobile", ""));
        }
        String avatarUrl = ApplicationUtils.sharedPreferences.getString("user_photo_url", "");
        UrlPathUtils.toSetLogoOrPic(avatar, avatarUrl);
        // App icon bitmap handed to createQRImage together with the content.
        Bitmap orgBm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
        String picPath = ApplicationUtils.context.getCacheDir() + "/qr.jpg";
        File file = new File(picPath);
        // Generated only when the cache file is missing. Once it exists, later changes to code or
        // userId do not change the image until the file is removed.
        if (file == null || !file.exists()) {
            // Image is 420 by 420 and written to picPath.
            ToCreateQRUtils.createQRImage("https://www.app-host.example/weregister/viewpage?registered=" + ApplicationUtils.sharedPreferences.getString("code", "") + "&uid=" + ApplicationUtils.sharedPreferences.getString("userId", ""), 420, 420, orgBm, picPath);
        }
        // Reads whatever is on disk at picPath; decodeFile returns null if the file cannot be
        // decoded, leaving the view blank.
        qrImg.setImageBitmap(BitmapFactory.decodeFile(picPath));


        builder.setView(view);
        dialog = builder.create();

        return dialog;
    }

}
