// Stands in for Umeng share's platform list (com.umeng.socialize.bean.SHARE_MEDIA, not available here).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
