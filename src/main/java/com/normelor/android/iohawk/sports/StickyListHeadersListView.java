/*
 * Adds a header hint and a footer hint to a ListView and turns a vertical drag, measured from
 * touch down to touch up, into refresh or load-more callbacks. The mPullRefreshing and
 * mPullLoading flags block repeat calls until the owner calls stopRefresh or stopLoadMore. The
 * enable setters show or hide the hints. Both features start disabled, so a caller must enable
 * them and set a listener before any callback fires.
 */
package com.normelor.android.iohawk.sports;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;

/**
 * A ListView with pull-to-refresh and load-more: pulling down at the top of the list refreshes,
 * pulling up at its end or tapping the footer loads more. The listener is told once per pull
 * until stopRefresh / stopLoadMore.
 */
public class StickyListHeadersListView extends ListView {
    /** Pull distance in px that starts a refresh or a load. */
    private static final int PULL_DISTANCE = 100;
    private TextView mHeaderView, mFooterView;
    private IXListViewListener mListener;
    private boolean mEnablePullRefresh, mEnablePullLoad, mPullRefreshing, mPullLoading;
    private String mRefreshTime;
    private float mDownY;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hints are built before addHeaderView and the enable calls that use them; calling
        // those first would reach null views.
        mHeaderView = newHintView(context);
        mFooterView = newHintView(context);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Header and footer are added as rows that cannot be selected, so the list's own positions
        // include the header at 0 even while it is hidden.
        addHeaderView(mHeaderView, null, false);
        addFooterView(mFooterView, null, false);
        // Both features start off, which hides the header and the footer until they are enabled.
        setPullRefreshEnable(false);
        setPullLoadEnable(false);
    }

    private TextView newHintView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // The padding of 24 is in pixels, not dp, so the hint's height changes with screen
        // density.
        view.setPadding(0, 24, 0, 24);
        view.setTextColor(0xFFBDBDBD);
        return view;
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setMyScrollListener(AbsListView.OnScrollListener listener) {
        setOnScrollListener(listener);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderView.setVisibility(enable ? VISIBLE : GONE);
        updateHeader();
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
        mFooterView.setText(R.string.xlistview_footer_hint_normal);
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        updateHeader();
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterView.setText(R.string.xlistview_footer_hint_normal);
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
        updateHeader();
    }

    private void updateHeader() {
        // The hint text is rebuilt from the current state each time: the loading or normal hint,
        // plus a second line with the last time once setRefreshTime has given one.
        String hint = getContext().getString(mPullRefreshing ? R.string.xlistview_header_hint_loading
                : R.string.xlistview_header_hint_normal);
        if (mRefreshTime != null) {
            hint += "\n" + getContext().getString(R.string.xlistview_header_last_time, mRefreshTime);
        }
        mHeaderView.setText(hint);
    }

    private void startLoadMore() {
        // These checks make the call do nothing while loading is disabled, already running, or
        // without a listener, so a tap and a pull that come together load only once.
        if (mEnablePullLoad && !mPullLoading && mListener != null) {
            mPullLoading = true;
            mFooterView.setText(R.string.xlistview_footer_hint_loading);
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The value is positive when the finger moved down. For example, down at 300 and up at
            // 450 gives 150, more than 100, which refreshes if the header row is the first one
            // visible; up at 150 gives -150, which loads if the last row shows.
            float pulled = ev.getY() - mDownY;
            if (pulled > PULL_DISTANCE && getFirstVisiblePosition() == 0 && mEnablePullRefresh
                    && !mPullRefreshing && mListener != null) {
                mPullRefreshing = true;
                updateHeader();
                mListener.onRefresh();
            } else if (-pulled > PULL_DISTANCE && getLastVisiblePosition() >= getCount() - 1) {
                startLoadMore();
            }
        }
        // The super call always runs, so normal scrolling and clicks keep working; this code never
        // consumes the gesture itself.
        return super.onTouchEvent(ev);
    }
}
