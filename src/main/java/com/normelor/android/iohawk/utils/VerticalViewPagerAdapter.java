/*
 * Backs a paged car picker with six cars on three pages, two cars per page. Each time the pager
 * builds a page, instantiateItem attaches that page's view, refreshes twelve widget fields from
 * pages 0 to 2 and sets click listeners for the two cars on that page. Tapping a car runs one of
 * the selectCar methods, which marks that car pressed and shows its NEXT label while resetting the
 * other five. Tapping that NEXT label passes a two-digit style code to goHome, which saves it and
 * replaces the current activity with the main screen.
 */
package com.normelor.android.iohawk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.MainActivity;

import java.util.List;

/**
 *@introduction　车辆选择页面适配器
 *
 */
public class VerticalViewPagerAdapter extends PagerAdapter {
    /**
     * Pages in pager order. The same View objects are added, removed and re-added, and indexes 0
     * to 2 must exist because instantiateItem reads widgets from all three.
     */
    private List<View> views;
    /**
     * Hosts the pager; goHome starts the main screen from it and then finishes it.
     */
    private Activity activity;

    // 车辆选择ImageView
    private ImageView mSelectCar01;
    private ImageView mSelectCar02;
    private ImageView mSelectCar03;
    private ImageView mSelectCar04;
    private ImageView mSelectCar05;
    private ImageView mSelectCar06;
    // NEXT按钮
    private TextView mCar01Next;
    private TextView mCar02Next;
    private TextView mCar03Next;
    private TextView mCar04Next;
    private TextView mCar05Next;
    private TextView mCar06Next;

    /**
     * Read from MyApplication on each goHome call, and the editor is opened from it there.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Last code set by a NEXT listener, "01" to "06"; it is passed straight to goHome.
     */
    private String carStyle;

    public VerticalViewPagerAdapter(List<View> views, Activity activity) {
        this.views = views;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return views != null ? views.size() : 0;
    }

    /**
     * 选中对应选择后进入主页面
     * @param carStyle
     */
    private void goHome(String carStyle) {
        // The commit below writes synchronously, so the chosen style is stored before MainActivity
        // is started.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        editor.putString(Constants.PREFERENCES_CAR_STYLE, carStyle);
        editor.commit();

        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        // Finishing takes the picker off the back stack, so Back from the main screen does not
        // return here.
        activity.finish();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the whole test.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in the list with its listeners and is re-added when the
        // pager needs the page again.
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position), 0);
        // Logs under the tag "position==" each time a page is built, which happens again when a
        // discarded page is rebuilt.
        Log.i("position==", String.valueOf(position));
        // Each view is looked up in its own page, attached to the pager or not, so all twelve
        // fields are set whichever pages the pager holds now.
        mSelectCar01 = (ImageView)views.get(0).findViewById(R.id.select_car_01);
        mSelectCar02 = (ImageView)views.get(0).findViewById(R.id.select_car_02);
        mSelectCar03 = (ImageView)views.get(1).findViewById(R.id.select_car_03);
        mSelectCar04 = (ImageView)views.get(1).findViewById(R.id.select_car_04);

        mCar01Next = (TextView)views.get(0).findViewById(R.id.car1_next);
        mCar02Next = (TextView)views.get(0).findViewById(R.id.car2_next);
        mCar03Next = (TextView)views.get(1).findViewById(R.id.car3_next);
        mCar04Next = (TextView)views.get(1).findViewById(R.id.car4_next);

        // Page 2 holds cars 5 and 6; with fewer than three pages, views.get(2) throws here.
        mSelectCar05 = (ImageView)views.get(2).findViewById(R.id.select_car_05);
        mSelectCar06 = (ImageView)views.get(2).findViewById(R.id.select_car_06);

        mCar05Next = (TextView)views.get(2).findViewById(R.id.car5_next);
        mCar06Next = (TextView)views.get(2).findViewById(R.id.car6_next);


        // 选择车辆界面1，车辆1或车辆2
        if(position == 0){
            // 车辆1被选中
            mSelectCar01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a car only changes images and NEXT visibility; nothing is stored
                    // until a NEXT label is tapped.
                    selectCar01();
                }
            });

            // 车辆2被选中
            mSelectCar02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCar02();
                }
            });


            // Each NEXT label has its own listener with a fixed code. An INVISIBLE view takes no
            // taps, so once another car is chosen this label no longer fires.
            mCar01Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code matches the car number, for example "01" for car 1, and goHome
                    // stores it under PREFERENCES_CAR_STYLE.
                    carStyle = "01";
                    goHome(carStyle);
                }
            });
            mCar02Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carStyle = "02";
                    goHome(carStyle);
                }
            });
        }
        // 选择车辆界面2，车辆3或车辆4
        if(position == 1){
            // 车辆3被选中
            mSelectCar03.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCar03();
                }
            });
            mCar03Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carStyle = "03";
                    goHome(carStyle);
                }
            });
            // 车辆4被选中
            mSelectCar04.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCar04();
                }
            });
            mCar04Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carStyle = "04";
                    goHome(carStyle);
                }
            });
        }
        // Third page holds cars 5 and 6; a position above 2 matches no branch, so that page gets
        // no listeners.
        if(position == 2){
            // 车辆5被选中
            mSelectCar05.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCar05();
                }
            });
            mCar05Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carStyle = "05";
                    goHome(carStyle);
                }
            });
            // 车辆6被选中
            mSelectCar06.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCar06();
                }
            });
            mCar06Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carStyle = "06";
                    goHome(carStyle);
                }
            });
        }
        // This returned view is the key that isViewFromObject compares against.
        return views.get(position);
    }

    /**
     * 车辆1被选中
     */
    private void selectCar01() {
        // Each selectCar method sets all six images and all six labels, so exactly one car looks
        // pressed across the three pages. For example, choosing car 3 after car 1 resets car 1's
        // image on page 0 and hides its NEXT label.
        mSelectCar01.setImageResource(R.mipmap.select_car_press);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
        mSelectCar06.setImageResource(R.mipmap.select_car_normal);

        mCar01Next.setVisibility(View.VISIBLE);
        mCar02Next.setVisibility(View.INVISIBLE);
        mCar03Next.setVisibility(View.INVISIBLE);
        mCar04Next.setVisibility(View.INVISIBLE);
        mCar05Next.setVisibility(View.INVISIBLE);
        mCar06Next.setVisibility(View.INVISIBLE);
    }

    /**
     * 车辆2被选中
     */
    private void selectCar02() {
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        // Same pattern as selectCar01, with car 2 as the pressed one.
        mSelectCar02.setImageResource(R.mipmap.select_car_press);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
        mSelectCar06.setImageResource(R.mipmap.select_car_normal);

        mCar01Next.setVisibility(View.INVISIBLE);
        mCar02Next.setVisibility(View.VISIBLE);
        mCar03Next.setVisibility(View.INVISIBLE);
        mCar04Next.setVisibility(View.INVISIBLE);
        mCar05Next.setVisibility(View.INVISIBLE);
        mCar06Next.setVisibility(View.INVISIBLE);
    }


    /**
     * 车辆3被选中
     */
    private void selectCar03() {
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        // Widgets on pages 0 and 2 are reset even while those pages are detached; since the same
        // views are re-added, the reset shows when the pager brings them back.
        mSelectCar03.setImageResource(R.mipmap.select_car_press);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
        mSelectCar06.setImageResource(R.mipmap.select_car_normal);

        mCar01Next.setVisibility(View.INVISIBLE);
        mCar02Next.setVisibility(View.INVISIBLE);
        mCar03Next.setVisibility(View.VISIBLE);
        mCar04Next.setVisibility(View.INVISIBLE);
        mCar05Next.setVisibility(View.INVISIBLE);
        mCar06Next.setVisibility(View.INVISIBLE);
    }
    /**
     * 车辆4被选中
     */
    private void selectCar04() {
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_press);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
        mSelectCar06.setImageResource(R.mipmap.select_car_normal);

        mCar01Next.setVisibility(View.INVISIBLE);
        mCar02Next.setVisibility(View.INVISIBLE);
        mCar03Next.setVisibility(View.INVISIBLE);
        mCar04Next.setVisibility(View.VISIBLE);
        mCar05Next.setVisibility(View.INVISIBLE);
        mCar06Next.setVisibility(View.INVISIBLE);
    }

    /**
     * 车辆5被选中
     */
    private void selectCar05() {
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        mSelectCar05.setImageResource(R.mipmap.select_car_press);
        mSelectCar06.setImageResource(R.mipmap.select_car_normal);

        mCar01Next.setVisibility(View.INVISIBLE);
        mCar02Next.setVisibility(View.INVISIBLE);
        mCar03Next.setVisibility(View.INVISIBLE);
        mCar04Next.setVisibility(View.INVISIBLE);
        mCar05Next.setVisibility(View.VISIBLE);
        mCar06Next.setVisibility(View.INVISIBLE);
    }

    /**
     * 车辆6被选中
     */
    private void selectCar06() {
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
        mSelectCar06.setImageResource(R.mipmap.select_car_press);

        mCar01Next.setVisibility(View.INVISIBLE);
        mCar02Next.setVisibility(View.INVISIBLE);
        mCar03Next.setVisibility(View.INVISIBLE);
        mCar04Next.setVisibility(View.INVISIBLE);
        mCar05Next.setVisibility(View.INVISIBLE);
        // Only the sixth label is left visible, so only its listener can send code "06".
        mCar06Next.setVisibility(View.VISIBLE);
    }
}
