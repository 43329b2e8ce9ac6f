/*
 * Opens a multi-image picker from a fragment, first making sure storage read permission is granted
 * on API 16 and above. pickImage either starts the picker, whose selection comes back to the
 * fragment under REQUEST_IMAGE, or, when permission is missing, hands off to requestPermission and
 * opens nothing, so the caller has to call pickImage again once permission is granted.
 * requestPermission shows an explanatory dialog when Android says a rationale is due, and
 * otherwise asks directly. mSelectPath is the shared state: whatever list is stored there is
 * passed to the picker as the preselected images.
 */
package com.dalvivex.www.friendly.utils;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.dalvivex.www.friendly.R;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 获取图片的地址的类
 */
public class GetImagePathUtils {

    /**
     * Request code for the storage read request; because the request is made on the activity, the
     * answer arrives in the activity's onRequestPermissionsResult.
     */
    public static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    public static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
    /**
     * Request code that the picker's result is delivered under in the fragment's onActivityResult.
     */
    public static final int REQUEST_IMAGE = 2;
    // 返回结果
    public ArrayList<String> mSelectPath;
    public Fragment fragment;

    /**
     * 初始化
     * @param fragment 获取该类需要在调用的activity的当前fragment
     */
    public GetImagePathUtils(Fragment fragment){
        this.fragment = fragment;
    }

    /**
     * 选择图片
     * @param isNetFlag 是否显示拍照
     * @param mode 设置单选或者多选.1代表着单选,其他值代表多选的最大数量
     */
    public void pickImage(boolean isNetFlag,int mode){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ) {
            if (ActivityCompat.checkSelfPermission(fragment.getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermission(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        fragment.getString(R.string.permission_rationale),
                        REQUEST_STORAGE_READ_ACCESS_PERMISSION);

            } else {
                // 已知晓权限
                MultiImageSelector selector = MultiImageSelector.create(fragment.getContext());
                selector.showCamera(isNetFlag);
                // A mode of 1 means single choice; any other value is the upper limit, so mode 9
                // lets the user pick up to 9 images.
                if (mode == 1) {
                    // 单选
                    selector.single();

                } else {
                    // 多选
                    selector.multi();
                    selector.count(mode);
                }
                // 原有的选中图片
                selector.origin(mSelectPath);
                selector.start(fragment, REQUEST_IMAGE);
            }

        }else {
            // 低于api16的情况下是 不需要动态申请权限的
            MultiImageSelector selector = MultiImageSelector.create(fragment.getContext());
            selector.showCamera(isNetFlag);
            if (mode == 1) {
                // 单选
                selector.single();

            } else {
                // 多选
                selector.multi();
                selector.count(mode);
            }
            // 原有的选中图片
            selector.origin(mSelectPath);
            selector.start(fragment, REQUEST_IMAGE);
        }
    }

    /**
     * 申请权限
     */
    public void requestPermission(final String permission,
                                  String rationale, final int requestCode) {
        // This is true when the user has denied the permission before without choosing not to be
        // asked again. In that case the rationale dialog comes first: OK sends the request, while
        // Cancel only closes the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission)) {
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            ActivityCompat.requestPermissions(fragment.getActivity(),
                                    new String[]{ permission},
                                    requestCode);
                        }
                    })
                    .setNegativeButton(R.string.permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(fragment.getActivity(),
                    new String[]{permission},requestCode);
        }

    }
}
