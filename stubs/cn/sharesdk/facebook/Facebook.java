/* Stand-in for ShareSDK (a social sharing service, not served): called members only. */
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";

    public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
    }
}
