/*
 * Stand-in for the outside share service (can't be had): plain, no network. See README.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Share only calls onComplete, at once, with the set fields; ShareSDK proper sends the share and
 * may call onError or onCancel instead.
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** reports completion to the listener with what it was given */
    public void share(ShareParams params) {
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, params.values);
        }
    }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setText(String text) { values.put("text", text); }
        public void setTitle(String title) { values.put("title", title); }
        public void setTitleUrl(String titleUrl) { values.put("titleUrl", titleUrl); }
        public void setUrl(String url) { values.put("url", url); }
        public void setImageUrl(String imageUrl) { values.put("imageUrl", imageUrl); }
        public void setShareType(int shareType) { values.put("shareType", shareType); }
    }
}
