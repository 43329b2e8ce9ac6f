// Stands for umeng share's ShareAction: there is no share service here, so open() only reports
// through the log what would be shared and to which targets.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Arrays;

public class ShareAction {
    private UMWeb web;
    private SHARE_MEDIA[] platforms;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        return this;
    }

    public void open() {
        Log.i("ShareAction", "would share " + web + " to " + Arrays.toString(platforms));
    }
}
