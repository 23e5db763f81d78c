/* Stand-in for ShareSDK (a social sharing service, not served): called members only. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

/** The one-click share panel: a plain stand-in that shows nothing. */
public class OnekeyShare {
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setUrl(String url) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
    }
}
