/* Stand-in for ShareSDK (a social sharing service, not served): called members only. */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";

    public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
        public void setImageData(android.graphics.Bitmap imageData) {
        }
    }
}
