/*
 * Shows a swipeable first-run guide. Three page layouts are inflated into views and handed to a
 * ViewPagerAdapter on new_hand_pager, which shows them as pages in list order.
 */
package com.normelor.android.iohawk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导: the first-run guide, three pages; the last one leads to login.
 */
public class NewHandActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hand);
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> views = new ArrayList<>();
        // With a null parent, the layout_ attributes on each page's root element are not applied.
        // The order of the add calls is the order of the pages.
        views.add(inflater.inflate(R.layout.guide_page1, null));
        views.add(inflater.inflate(R.layout.guide_page2, null));
        views.add(inflater.inflate(R.layout.guide_page3, null));
        ViewPager viewPager = (ViewPager) findViewById(R.id.new_hand_pager);
        viewPager.setAdapter(new ViewPagerAdapter(views, this));
    }
}
