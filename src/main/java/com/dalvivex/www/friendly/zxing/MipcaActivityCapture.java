/*
 * Scans QR codes from camera frames. Once resumed, the activity runs a loop on its main-thread
 * Handler: each pass takes one frame, shows it in the preview and tries to decode it, and the loop
 * stops after a successful decode. Otherwise the pass is posted again 500 ms later. onPause
 * removes the pending pass, so scanning only runs while the screen is in front. A decoded text is
 * handed to handleDecode, which either returns it to the caller or shows a failure dialog.
 */
package com.dalvivex.www.friendly.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.zxing.decoding.FinishListener;

import java.util.EnumMap;
import java.util.Map;

import camera.CameraStandIn;

/**
 * 扫一扫：looks at a camera frame twice a second and decodes the QR code in it. The text goes back
 * with result code 0x912 in extra "result".
 */
@ContentView(R.layout.activity_mipca_capture)
public class MipcaActivityCapture extends BaseActivity {
    /**
     * Filled by ViewUtils.inject in onCreate, and scan writes each frame into it. scan is first
     * posted from onResume, which always comes after onCreate, so the field is set before any pass
     * uses it.
     */
    @ViewInject(R.id.preview_captureAct)
    private ImageView preview;

    private final Handler handler = new Handler();
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Decode hints that every pass shares. They are filled once in onCreate: UTF-8 for the text,
     * and TRY_HARDER, which trades speed for a better chance of finding a code.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    /**
     * One scan pass. It reposts itself until a frame decodes. The early return after handleDecode
     * is what ends the loop, because without it the activity would keep scanning while it
     * finishes.
     */
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            Bitmap frame = CameraStandIn.takePicture(MipcaActivityCapture.this);
            // A null frame means no picture this time. The pass skips decoding and just waits for
            // the next tick.
            if (frame != null) {
                preview.setImageBitmap(frame);
                String result = decode(frame);
                if (result != null) {
                    handleDecode(result);
                    return;
                }
            }
            // A 500 ms delay gives about two attempts a second, plus however long each decode
            // takes.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post queues the pass on the main thread. Because onPause removes it, every return to the
        // foreground starts a fresh loop here.
        handler.post(scan);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the queued pass so that no frame is taken or shown after the screen leaves the
        // foreground. A pass that is already running still reposts itself only if it fails to
        // decode.
        handler.removeCallbacks(scan);
    }

    /**
     * The text of the QR code in the frame, or null when the frame holds none.
     */
    private String decode(Bitmap bitmap) {
        // Converts the bitmap to ARGB ints, row by row with stride equal to width, for zxing's
        // RGBLuminanceSource. A 640x480 frame gives 307200 ints.
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // Any exception returns null, including zxing's not-found, checksum and format errors,
            // so a frame with no readable code simply counts as a miss.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }

    public void handleDecode(String result) {
        MyLog.i("capture", "result:" + result);
        // An empty text gets a failure dialog. Both its OK button and its cancel go to
        // FinishListener, so dismissing it either way is handled by the same listener.
        if (TextUtils.isEmpty(result)) {
            FinishListener finishListener = new FinishListener(this);
            new AlertDialog.Builder(this)
                    .setMessage("扫描失败")
                    .setPositiveButton("OK", finishListener)
                    .setOnCancelListener(finishListener)
                    .show();
        } else {
            Intent data = new Intent();
            data.putExtra("result", result);
            // The caller recognises a scan by result code 0x912 rather than RESULT_OK and reads
            // the text from extra "result".
            setResult(0x912, data);
            finish();
        }
    }

    @OnClick({R.id.back_captureAct})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.back_captureAct:
                finish();
                break;
            default:
                break;
        }
    }
}
