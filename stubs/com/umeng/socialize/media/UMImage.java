// Plain stand-in for Umeng share's image, written from this app's calls. Nothing is shared here,
// so the image is never fetched.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image to share, by URL.
 */
public class UMImage {

    public UMImage(Context context, String url) {
    }
}
