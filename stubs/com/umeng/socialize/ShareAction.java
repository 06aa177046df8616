// Stands in for Umeng share's ShareAction (com.umeng.socialize.ShareAction, not available here):
// open() has no share board to show, so it shares to the first offered platform at once and
// reports success to that platform's listener; text, title, link and picture go nowhere.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private UMShareListener[] listeners = new UMShareListener[0];

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        return this;
    }

    /** One listener per offered platform, in the same order. */
    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listeners = listeners;
        return this;
    }

    public void open() {
        if (platforms.length > 0 && listeners.length > 0) {
            listeners[0].onResult(platforms[0]);
        }
    }
}
