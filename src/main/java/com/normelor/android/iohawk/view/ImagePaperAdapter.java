/*
 * Adapts a fixed list of prebuilt ImageViews to a ViewPager. Each page is the view at that
 * position: it is added to the pager when instantiated, removed when destroyed, and returned as
 * its own page key.
 */
package com.normelor.android.iohawk.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one ImageView each (SettingActivity's car pictures).
 */
public class ImagePaperAdapter extends PagerAdapter {
    private final ArrayList<ImageView> images;

    public ImagePaperAdapter(ArrayList<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = images.get(position);
        // A view can have only one parent, so destroyItem must have removed it before it is added
        // again.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
