package com.dalvivex.www.friendly.utils;

import android.content.Context;
import android.widget.ImageView;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;

/**
 * Shows the picture of an IM image message in a chat row: the local file when it is on this
 * device (a picture sent from here), else the picture at its remote url.
 */
public class ShowImageUtils {

    /** The longer side of the shown picture, in dp. */
    private static final int SIZE_DP = 120;

    private final Context context;
    private final EMMessage message;
    private final ImageView imageView;

    public ShowImageUtils(Context context, EMMessage message, ImageView imageView) {
        this.context = context;
        this.message = message;
        this.imageView = imageView;
    }

    public void onSetUpView() {
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        String localUrl = body.getLocalUrl();
        if (localUrl != null && new File(localUrl).exists()) {
            float size = SIZE_DP * context.getResources().getDisplayMetrics().density;
            imageView.setImageBitmap(BitmapCompressTools.rotateBitmap(
                    BitmapCompressTools.getSmallBitmap(localUrl, size, size), localUrl));
        } else {
            CommonUseUtils.showImageByUrl(imageView, body.getRemoteUrl());
        }
    }
}
