// Stands for nereo's MultiImageSelector: the options of the picker (MultiImageSelectorActivity),
// which answers RESULT_OK with the chosen absolute paths in the "select_result" string list.
// Defaults: camera shown, up to 9 images, multi mode.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Collects picker options and starts the picker with no storage permission check; the library's
 * start checks that permission first and shows a toast when it is missing.
 */
public class MultiImageSelector {
    private boolean showCamera = true;
    private int count = 9;
    private boolean single;
    private ArrayList<String> origin;

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector single() {
        single = true;
        return this;
    }

    public MultiImageSelector multi() {
        single = false;
        return this;
    }

    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getContext()), requestCode);
    }

    private Intent intent(Context context) {
        return new Intent(context, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count)
                .putExtra(MultiImageSelectorActivity.EXTRA_SINGLE, single)
                .putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_LIST, origin);
    }
}
