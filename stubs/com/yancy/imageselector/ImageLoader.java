/* Stand-in for com.yancy.imageselector (an image picker library, not served): called members only. */
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/** Loads a picture into a view for the picker. */
public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
