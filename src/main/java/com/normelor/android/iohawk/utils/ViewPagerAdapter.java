/*
 * Runs the first-launch guide pager. Each page is added as the pager builds it, and the last three
 * pages, counted from the end, get the Orbitron font on their title and info text. The enjoy
 * button on the last page clears the first-launch flag, then replaces the activity with the login
 * screen.
 */
package com.normelor.android.iohawk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.LoginActivity;

import java.util.List;

/**
 *@introduction　第一次打开引导图片适配器
 *
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private Activity activity;
    private Typeface typeFace;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public ViewPagerAdapter(List<View> views, Activity activity) {
        this.views = views;
        this.activity = activity;
        // Loaded once and shared by the text on every page.
        typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Orbitron-Bold.ttf");
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    private void goHome() {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 不再显示第一次引导页面
     */
    private void setGuided() {
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        editor.putBoolean(Constants.PREFERENCES_FIRST_IN, false);
        editor.commit();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position), 0);
        // Positions count from the end. With three pages, 2 is the last, 1 the second-to-last and
        // 0 the third-to-last; any earlier page is left unstyled. The lookups search the whole
        // container, so each id is found in whichever attached page holds it.
        if(position == views.size()-1){
            ((TextView)container.findViewById(R.id.enjoy_tv)).setTypeface(typeFace);
            ((TextView)container.findViewById(R.id.pager3_title)).setTypeface(typeFace);
            ((TextView)container.findViewById(R.id.pager3_info)).setTypeface(typeFace);

           View enjoy = container.findViewById(R.id.enjoy);
            enjoy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved with a synchronous commit before leaving, so the guide is
                    // marked done before the login screen starts.
                    setGuided();
                    goHome();
                }
            });
        } else if(position == views.size()-2){
            ((TextView)container.findViewById(R.id.pager2_title)).setTypeface(typeFace);
            ((TextView)container.findViewById(R.id.pager2_info)).setTypeface(typeFace);
        } else if(position == views.size()-3){
            ((TextView)container.findViewById(R.id.pager1_title)).setTypeface(typeFace);
            ((TextView)container.findViewById(R.id.pager1_info)).setTypeface(typeFace);
        }
        return views.get(position);
    }
}
