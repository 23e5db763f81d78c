/* Stand-in for ShareSDK (a social sharing service, not served): called members only. */
package cn.sharesdk.twitter;

public class Twitter {
    public static final String NAME = "Twitter";

    public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
    }
}
