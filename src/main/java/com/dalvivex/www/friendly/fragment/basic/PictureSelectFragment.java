/*
 * Runs one picture pick from start to finish. onCreateView inflates the subclass's layout, binds
 * it, then calls initViews and initEvents in that order. selectPicture offers camera or gallery,
 * and the camera path first asks for the CAMERA permission when it is missing, continuing in
 * onRequestPermissionsResult. onActivityResult turns the returned picture into a bitmap, and
 * cropPicture writes the square JPEG and hands it on. The listener must be set before any result
 * comes back, because cropPicture calls it directly.
 */
package com.dalvivex.www.friendly.fragment.basic;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import butterknife.ButterKnife;

/**
 * A screen that takes one picture, from the gallery or the camera, crops its centre square (at most
 * CROP_SIZE pixels a side), saves that as a JPEG in the cache and hands the file's Uri and the
 * cropped bitmap to its OnPictureSelectedListener.
 * The subclass gives its layout (its @Bind fields are bound) and sets up its views and events.
 */
public abstract class PictureSelectFragment extends BaseFragment {
    /**
     * Tells the results apart in onActivityResult; CAMERA_REQUEST_CODE also serves as the
     * permission request code.
     */
    private static final int GALLERY_REQUEST_CODE = 0x101;
    private static final int CAMERA_REQUEST_CODE = 0x102;
    /**
     * Side length in pixels that decoding tries to keep and that cropping caps.
     */
    private static final int CROP_SIZE = 640;
    private OnPictureSelectedListener mOnPictureSelectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewId(), container, false);
        // Binding comes before initViews so the subclass's bound fields are set when it uses them.
        ButterKnife.bind(this, view);
        initViews(view);
        initEvents();
        return view;
    }

    protected abstract int getContentViewId();

    public abstract void initViews(View view);

    public abstract void initEvents();

    /**
     * 选择图片：拍照或从相册选择
     */
    protected void selectPicture() {
        new AlertDialog.Builder(getActivity()).setItems(new String[]{"拍照", "从相册选择"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item index: 0 is the first item (the camera), and any other
                        // is the gallery.
                        if (which != 0) {
                            startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST_CODE);
                        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {
                            takePhoto();
                        } else {
                            // The fragment's own requestPermissions routes the answer to
                            // onRequestPermissionsResult below.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                        }
                    }
                }).show();
    }

    private void takePhoto() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted camera request goes on; a denial or an empty result leaves nothing to do.
        if (requestCode == CAMERA_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    public void setOnPictureSelectedListener(OnPictureSelectedListener listener) {
        mOnPictureSelectedListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot, or a result without an intent, ends here without a callback.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            Bitmap picture = null;
            if (requestCode == CAMERA_REQUEST_CODE) {
                // Without an output file the camera returns its picture in the "data" extra.
                picture = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == GALLERY_REQUEST_CODE) {
                // Gallery results carry the picture's content Uri, which is read through the
                // content resolver.
                picture = decodePicture(data.getData());
            }
            if (picture != null) {
                cropPicture(picture);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "图片处理失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the picked picture, subsampled so its shorter side stays at least CROP_SIZE.
     */
    private Bitmap decodePicture(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions; that stream is used up, so it is reopened for
        // the real decode.
        options.inJustDecodeBounds = true;
        InputStream in = getActivity().getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int shorter = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Example: with a shorter side of 3000, the sample size goes to 2 (1500 ≥ 640), then to 4
        // (750 ≥ 640), and stops because 375 < 640, so the picture decodes with a shorter side of
        // about 750.
        while (shorter / (options.inSampleSize * 2) >= CROP_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = getActivity().getContentResolver().openInputStream(uri);
        Bitmap picture = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return picture;
    }

    private void cropPicture(Bitmap picture) throws IOException {
        // Example: a 1000x750 bitmap gives size 750, a left offset of 125 and a top offset of 0;
        // since 750 > 640 the square is scaled to 640x640. Smaller squares are kept as they are.
        int size = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2,
                (picture.getHeight() - size) / 2, size, size);
        if (size > CROP_SIZE) {
            cropped = Bitmap.createScaledBitmap(cropped, CROP_SIZE, CROP_SIZE, true);
        }
        // The timestamp gives each crop its own file name in the app's cache directory.
        File file = new File(getActivity().getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        mOnPictureSelectedListener.onPictureSelected(Uri.fromFile(file), cropped);
    }

    public interface OnPictureSelectedListener {
        void onPictureSelected(Uri fileUri, Bitmap bitmap);
    }
}
