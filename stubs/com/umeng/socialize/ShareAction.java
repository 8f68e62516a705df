// Plain stand-in for Umeng share's ShareAction: shows a dialog of the given platforms. No
// platform app is here to share through, so picking one reports an error to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Builds and opens a share panel.
 */
public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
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
        this.listener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].toString();
        }
        // A plain list dialog titled with the page title stands in for Umeng's share board of
        // platform icons.
        new AlertDialog.Builder(activity)
                .setTitle(web.getTitle())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA platform = platforms[which];
                        listener.onStart(platform);
                        listener.onError(platform, new IllegalStateException(platform + " is not installed"));
                    }
                })
                .show();
    }
}
