/*
 * Shows a scrollable list of style tiles, lets the user pick one, saves the pick in shared
 * preferences and moves on to NewHandActivity. Clicking a tile records its code in carStyle and
 * calls the matching selectCar method. That method redraws all six tiles so that just the clicked
 * one looks pressed and just its next button is visible. Clicking that next button, or the confirm
 * row, passes carStyle to goHome, which commits it under Constants.PREFERENCES_CAR_STYLE, starts
 * the next screen and finishes this one. A touch listener on the scroll view toggles a more hint
 * and shows a toast once the list is scrolled to its end.
 */
package com.normelor.android.iohawk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;

/**
 * Select the mode activity
 */

public class SelectCarActivity extends Activity implements View.OnClickListener {

    /**
     * Tile image views whose picture is switched between select_car_press and select_car_normal to
     * mark which tile is chosen.
     */
    private ImageView mSelectCarV3, mSelectCar01, mSelectCar02, mSelectCar03, mSelectCar04, mSelectCar05, mSelectCar06, mSelectCar07;
    private ImageView mSelectCar08, mSelectCar09;
    private TextView mTitle;
    /**
     * Code of the last clicked tile, one of V3 or 01 to 05. It is null until a tile is clicked,
     * and it is the value goHome saves.
     */
    private String carStyle;
    /**
     * Created in initEvent from the application-wide preferences and used only by goHome to write
     * the chosen style.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences preferences;
    private Typeface typeFace;
    private ScrollView mScrollView;
    /**
     * Set to true only on ACTION_UP when the list has reached its end. It is cleared again in the
     * same onTouch call, so it never carries over between touches.
     */
    private boolean isBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById lookup there would
        // otherwise return null.
        setContentView(R.layout.activity_select_car01);
        // Keeps the display on for as long as this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//Always show device screen
        //Initialize component
        initView();
        //Click on the component
        initEvent();
    }

    /**
     * Initialize component
     */

    private void initView() {
        // initEvent uses mTitle and the tile views, so initView must run first, as onCreate does.
        mTitle = (TextView) findViewById(R.id.text_title);
        mSelectCarV3 = (ImageView) findViewById(R.id.select_carv3);
        mSelectCar01 = (ImageView) findViewById(R.id.select_car_01);
        mSelectCar02 = (ImageView) findViewById(R.id.select_car_02);
        mSelectCar03 = (ImageView) findViewById(R.id.select_car_03);
        mSelectCar04 = (ImageView) findViewById(R.id.select_car_04);
        mSelectCar05 = (ImageView) findViewById(R.id.select_car_05);
        // The scroll view whose position the touch listener compares against the height of its
        // first child.
        mScrollView = (ScrollView) findViewById(R.id.select_car_scroll);
    }

    /**
     * Click on the component
     */
    private void initEvent() {

        // Preferences come from a static field on MyApplication, so the value written here is seen
        // by any screen that reads that same object.
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        // The font is loaded from assets once per creation and shared by the title and the caption
        // views of the tiles.
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        mTitle.setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_carv3_info_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_carv3_name_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_carv3_next_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car01_info_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car01_name_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car01_next_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car02_info_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car02_name_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car02_next_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car03_info_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car03_name_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car03_next_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car04_info_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car04_name_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car04_next_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.select_car05_info_tv)).setTypeface(typeFace);
        // The title text is set here rather than in initView, next to its typeface.
        mTitle.setText(getText(R.string.select_car_title));
        mSelectCarV3.setOnClickListener(this);
        mSelectCar01.setOnClickListener(this);
        mSelectCar02.setOnClickListener(this);
        mSelectCar03.setOnClickListener(this);
        mSelectCar04.setOnClickListener(this);
        mSelectCar05.setOnClickListener(this);
        // The confirm row starts hidden, so a choice is normally confirmed through a tile's own
        // next button. The row still gets the click listener in case it is shown later.
        findViewById(R.id.confirm_ll).setVisibility(View.GONE);
        findViewById(R.id.confirm_ll).setOnClickListener(this);
        // Every next button is routed to onClick, which saves the current carStyle no matter which
        // of them was pressed.
        findViewById(R.id.select_carv3_next).setOnClickListener(this);
        findViewById(R.id.select_car01_next).setOnClickListener(this);
        findViewById(R.id.select_car02_next).setOnClickListener(this);
        findViewById(R.id.select_car03_next).setOnClickListener(this);
        findViewById(R.id.select_car04_next).setOnClickListener(this);
        findViewById(R.id.select_car05_next).setOnClickListener(this);
        // The scroll position is judged by hand in a touch listener, because a plain ScrollView
        // gives no end-of-list callback here.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is examined, so the position is judged once, at the moment the
                // finger lifts; movement that continues after that is not rechecked.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        //Judging whether the ScrollView is rolling to the bottom
                        if (mScrollView.getChildAt(0).getMeasuredHeight() <= mScrollView.getScrollY() + mScrollView.getHeight()) {
                            isBottom = true;
                        } else
                            findViewById(R.id.select_car_more).setVisibility(View.VISIBLE);
                        break;
                }
                // This check runs for every touch event, but isBottom can only have been set by
                // the ACTION_UP branch just above.
                if (isBottom) {
                    isBottom = false;
                    // INVISIBLE hides the hint but keeps its space, so the layout does not jump
                    // when it is hidden.
                    findViewById(R.id.select_car_more).setVisibility(View.INVISIBLE);
                    DensityUtil.showToast(SelectCarActivity.this, getText(R.string.slipped_bottom).toString());
                }
                // Returning false leaves the event unconsumed, so the ScrollView still handles the
                // touch and scrolls normally.
                return false;
            }
        });
    }

    /**
     * Click events in the component
     */
    @Override
    public void onClick(View view) {
        // Tile clicks record a style code and redraw the selection. Every next button saves the
        // current carStyle, whichever button was hit, because only the selected tile's next button
        // is made visible.
        switch (view.getId()) {
            case R.id.select_carv3:
                carStyle = "V3";
                selectCarV3();
                break;
            case R.id.select_carv3_next:
                goHome(carStyle);
                break;
            case R.id.select_car_01:
                carStyle = "01";
                selectCar01();
                break;
            case R.id.select_car01_next:
                goHome(carStyle);
                break;
            case R.id.select_car_02:
                carStyle = "02";
                selectCar02();
                break;
            case R.id.select_car02_next:
                goHome(carStyle);
                break;
            case R.id.select_car_03:
                carStyle = "03";
                selectCar03();
                break;
            case R.id.select_car03_next:
                goHome(carStyle);
                break;
            case R.id.select_car_04:
                carStyle = "04";
                selectCar04();
                break;
            case R.id.select_car04_next:
                goHome(carStyle);
                break;
            case R.id.select_car_05:
                carStyle = "05";
                selectCar05();
                break;
            case R.id.select_car05_next:
                goHome(carStyle);
                break;
            // The confirm row saves carStyle the same way as the next buttons. If no tile has been
            // clicked yet, the value passed is null.
            case R.id.confirm_ll:
                goHome(carStyle);
                break;
            default:
                break;
        }
    }

    /**
     * Tips box
     */
    private void showDialogInfo() {
        // Builds a one-button notice dialog from the dialog_no_login layout, puts the
        // select_car_info01 text in it and closes it when OK is tapped.
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        // A null parent is passed because the dialog's own window becomes the container once
        // setContentView runs.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(dialogView);
        TextView textTV = (TextView) dialog.findViewById(R.id.tv_no_data);
        textTV.setText(getText(R.string.select_car_info01));
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Touches outside the dialog do not close it, so the notice is dismissed through its OK
        // button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //Save the selected style and jump to the page
    private void goHome(String carStyle) {
        // commit writes the value synchronously, so the style is stored before the next activity
        // is started.
        mEditor.putString(Constants.PREFERENCES_CAR_STYLE, carStyle);
        mEditor.commit();
        Intent intent = new Intent(this, NewHandActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back from NewHandActivity
        // does not return to the selection list.
        finish();
    }

    /**
     * select the v3 mode
     */
    private void selectCarV3() {
        // Each selectCar method sets all six tiles and all six next buttons, so whatever was
        // chosen before is fully cleared no matter which tile that was.
        mSelectCarV3.setImageResource(R.mipmap.select_car_press);
        findViewById(R.id.select_carv3_next).setVisibility(View.VISIBLE);
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
        findViewById(R.id.select_car01_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car02_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car03_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car04_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car05_next).setVisibility(View.INVISIBLE);
    }

    /**
     * select the 01 mode
     */
    private void selectCar01() {
        // Same scheme as selectCarV3, with tile 01 pressed and only its next button visible.
        mSelectCarV3.setImageResource(R.mipmap.select_car_normal);
        findViewById(R.id.select_carv3_next).setVisibility(View.INVISIBLE);
        mSelectCar01.setImageResource(R.mipmap.select_car_press);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        findViewById(R.id.select_car01_next).setVisibility(View.VISIBLE);
        findViewById(R.id.select_car02_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car03_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car04_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car05_next).setVisibility(View.INVISIBLE);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
    }

    /**
     * select the 02 mode
     */
    private void selectCar02() {
        // Same scheme with tile 02 pressed; every other tile and next button is reset.
        mSelectCarV3.setImageResource(R.mipmap.select_car_normal);
        findViewById(R.id.select_carv3_next).setVisibility(View.INVISIBLE);
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_press);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        findViewById(R.id.select_car01_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car02_next).setVisibility(View.VISIBLE);
        findViewById(R.id.select_car03_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car04_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car05_next).setVisibility(View.INVISIBLE);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
    }

    /**
     * select the 03 mode
     */
    private void selectCar03() {
        // Same scheme with tile 03 pressed; every other tile and next button is reset.
        mSelectCarV3.setImageResource(R.mipmap.select_car_normal);
        findViewById(R.id.select_carv3_next).setVisibility(View.INVISIBLE);
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_press);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        findViewById(R.id.select_car01_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car02_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car03_next).setVisibility(View.VISIBLE);
        findViewById(R.id.select_car04_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car05_next).setVisibility(View.INVISIBLE);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
    }

    /**
     * select the 04 mode
     */
    private void selectCar04() {
        // Same scheme with tile 04 pressed; every other tile and next button is reset.
        mSelectCarV3.setImageResource(R.mipmap.select_car_normal);
        findViewById(R.id.select_carv3_next).setVisibility(View.INVISIBLE);
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_press);
        findViewById(R.id.select_car01_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car02_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car03_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car04_next).setVisibility(View.VISIBLE);
        findViewById(R.id.select_car05_next).setVisibility(View.INVISIBLE);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
    }

    /**
     * select the 05 mode
     */
    private void selectCar05() {
        // Same scheme with tile 05 pressed; every other tile and next button is reset.
        mSelectCarV3.setImageResource(R.mipmap.select_car_normal);
        findViewById(R.id.select_carv3_next).setVisibility(View.INVISIBLE);
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        findViewById(R.id.select_car01_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car02_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car03_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car04_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car05_next).setVisibility(View.VISIBLE);
        mSelectCar05.setImageResource(R.mipmap.select_car_press);
    }

}
