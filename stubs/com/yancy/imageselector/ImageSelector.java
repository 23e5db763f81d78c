/* Stand-in for com.yancy.imageselector (an image picker library, not served): called members only. */
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/** Opens the picker; like the library, a Fragment always gets request code 1002. */
public class ImageSelector {
    public static final int IMAGE_REQUEST_CODE = 1002;

    public static void open(Activity activity, ImageConfig config) {
        activity.startActivityForResult(intent(activity, config), config.getRequestCode());
    }

    public static void open(Fragment fragment, ImageConfig config) {
        fragment.startActivityForResult(intent(fragment.getActivity(), config), IMAGE_REQUEST_CODE);
    }

    private static Intent intent(Context context, ImageConfig config) {
        return new Intent(context, ImageSelectorActivity.class).putExtra(ImageSelectorActivity.EXTRA_FILE_PATH, config.filePath);
    }
}
