/* Stand-in for ShareSDK (a social sharing service, not served): called members only. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        if (Email.NAME.equals(name)) {
            return new Email(context);
        }
        if (ShortMessage.NAME.equals(name)) {
            return new ShortMessage(context);
        }
        return new Platform(context);
    }
}
