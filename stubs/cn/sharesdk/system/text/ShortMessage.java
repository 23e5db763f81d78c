/* Stand-in for ShareSDK (a social sharing service, not served): called members only. */
package cn.sharesdk.system.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

/** Hands the text to the system's SMS app. */
public class ShortMessage extends Platform {
    public static final String NAME = "ShortMessage";

    public ShortMessage(Context context) {
        super(context);
    }

    @Override
    public void share(Platform.ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", params.text);
        context.startActivity(intent);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
