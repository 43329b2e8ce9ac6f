package com.dalvivex.www.friendly.utils;

import android.content.Context;
import android.widget.ImageView;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

/**
 * Shows the picture of an IM image message in a chat row, from the picture's file on this device.
 */
public class ShowImageUtils {

    /** The picture is decoded at about this size (its shorter side), in dp. */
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
        String localUrl = ((EMImageMessageBody) message.getBody()).getLocalUrl();
        float size = SIZE_DP * context.getResources().getDisplayMetrics().density;
        imageView.setImageBitmap(BitmapCompressTools.rotateBitmap(
                BitmapCompressTools.getSmallBitmap(localUrl, size, size), localUrl));
    }
}
