// Plain stand-in for Umeng share's web page, written from this app's calls. No platform is here
// to send the page to, so only the title (shown on the share panel) is kept.
package com.umeng.socialize.media;

/**
 * A web page to share.
 */
public class UMWeb {
    private String title;

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }

    public String getTitle() {
        return title;
    }
}
