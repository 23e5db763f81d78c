/*
 * Binds stored ride summaries to the rows of the history list, reusing views through a ViewHolder
 * kept in each row's tag. For every row it reads the unit preference and parses the stored text,
 * with 0 as the fallback for bad values. It scales the distance for miles, then formats date,
 * duration, distance and average speed through ChangeToHour and two-decimal output in US format.
 */
package com.normelor.android.iohawk.sports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.ChangeToHour;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import java.util.List;
import java.util.Locale;

/**
 * One row per stored ride: start date, distance, duration and average speed.
 */
public class MyListViewAdapters extends BaseAdapter {
    private Context context;
    private List<ActivitiesInfo.ActivitiesBean> mList;

    public MyListViewAdapters(Context context, List<ActivitiesInfo.ActivitiesBean> list) {
        this.context = context;
        // The list is held, not copied; changes to it appear in the view after
        // notifyDataSetChanged.
        this.mList = list;
    }

    @Override
    public int getCount() {
        // The list must not be null, since a null list throws here.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row looks up its TextViews; a recycled row takes them from its tag and skips
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_memory, parent, false);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.history_item_date);
            holder.distance = (TextView) convertView.findViewById(R.id.history_item_distance);
            holder.time = (TextView) convertView.findViewById(R.id.history_item_time);
            holder.speed = (TextView) convertView.findViewById(R.id.history_item_speed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ActivitiesInfo.ActivitiesBean bean = mList.get(position);
        // The row keeps the ride start in seconds, the distance in km without the unit factor,
        // and the average speed with it (as SportsActivity stores them).
        boolean mph = "MPH".equals(MyApplication.preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH"));
        // For example, a stored "12.5" becomes 12500 ms; a bad or null value gives 0.
        long start = (long) (parseDouble(bean.getTimeInterval()) * 1000);
        holder.date.setText(ChangeToHour.getTime_12_24(context)
                ? ChangeToHour.changeTimeToDetailDate2(start) : ChangeToHour.changeTimeToDetailDate(start));
        // Miles use a factor of 0.6, so 10 km shows as "6.00 Miles". Locale.US keeps the dot as
        // the decimal separator whatever the device language is.
        holder.distance.setText(String.format(Locale.US, "%.2f", parseDouble(bean.getDistance()) * (mph ? 0.6 : 1.0))
                + (mph ? " Miles" : " km"));
        // The duration is cut down to an int before formatting, so "125.9" becomes 125.
        holder.time.setText(ChangeToHour.changeTomin((int) parseDouble(bean.getTime())));
        // Unlike the distance, the speed gets no factor here, so a stored 20.5 shows as "20.50
        // MPH" or "20.50 km/h".
        holder.speed.setText(String.format(Locale.US, "%.2f", parseDouble(bean.getAvgSpeed()))
                + (mph ? " MPH" : " km/h"));
        return convertView;
    }

    /** Stored text as a number; "null" or a bad value reads as 0. */
    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static class ViewHolder {
        TextView date, distance, time, speed;
    }
}
