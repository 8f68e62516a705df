// Plain stand-in for Umeng share's platform list, written from this app's calls.
package com.umeng.socialize.bean;

/**
 * Share platforms, with the name a share dialog shows.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈");

    final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
