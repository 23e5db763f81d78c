/* Stand-in for ShareSDK (a social sharing service, not served): called members only. */
package cn.sharesdk.framework;

import android.content.Context;

/** A share target. The social platforms share nowhere; Email and ShortMessage hand on to the system's apps. */
public class Platform {
    protected final Context context;

    public Platform(Context context) {
        this.context = context;
    }

    public boolean isValid() {
        return false;
    }

    public void removeAccount() {
    }

    public void share(ShareParams params) {
    }

    public static class ShareParams {
        public String title;
        public String text;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setSite(String site) {
        }
    }
}
