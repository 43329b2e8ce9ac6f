/*
 * Lets the user pick an image through the MultiImageSelector library and hands its path back to
 * the caller. onCreate opens the picker at once through pickImage. If read-storage permission is
 * missing it is requested first, and a grant in onRequestPermissionsResult calls pickImage again.
 * The selector's answer arrives in onActivityResult, which stores the first path in
 * ApplicationUtils.string and finishes. Every exit goes through the overridden finish, which
 * returns result code 2322 with the path list.
 */
package com.dalvivex.www.friendly.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyCommentToListener;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.MyLog;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

public class GetImagePathActivity extends BaseActivity {
    /**
     * Holds the most recently created instance; onCreate sets it and nothing in this class clears
     * it.
     */
    public static GetImagePathActivity instance = null;
    private MyCommentToListener mListener;
    private ArrayList<String> mSelectPath;

    private boolean showCamera = true;      // 是否显示相机
    private boolean isSingle = true;        // 是否单选
    private int maxNum = 9;                  // 最大选择图片数量
    private static final int REQUEST_IMAGE = 2;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_image_path);
        instance = this;
        pickImage();

    }


    /**
     * 选择照片
     */
    private void pickImage() {
        // Below API 16 the permission check is skipped and the selector opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(showCamera);
            selector.count(maxNum);
            if (isSingle) {
                selector.single();
            } else {
                selector.multi();
            }
            // mSelectPath is null until onActivityResult has filled it, so the first launch passes
            // no earlier selection.
            selector.origin(mSelectPath);
            selector.start(this, REQUEST_IMAGE);
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // If the user has denied the permission before, a dialog explains why first. The request
        // only goes out when OK is tapped, and Cancel leaves this activity open with no selector.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(GetImagePathActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.permission_dialog_cancel, null)
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Finishes whenever the activity comes back from the stopped state, for example after the
        // selector screen closes.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            // A denial or an empty result array does nothing, leaving the activity open without a
            // selector.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 处理选择的照片地址
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // get(0) below requires the returned list to hold at least one path.
            mSelectPath = data.getStringArrayListExtra("select_result");
            // Only the first path goes into the shared static field, while the whole list is still
            // returned through finish.
            ApplicationUtils.string = mSelectPath.get(0);
            MyLog.i("clubLog"," " + mSelectPath.get(0));
            finish();

        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // mSelectPath is still null if finish runs before any image was picked, so the caller then
        // gets a null "imagePathList".
        intent.putExtra("imagePathList", mSelectPath);
        // The fixed code 2322 is used instead of RESULT_OK, so callers must test for it, and it is
        // sent whether or not a picture was chosen.
        setResult(2322, intent);
        super.finish();
    }
}
