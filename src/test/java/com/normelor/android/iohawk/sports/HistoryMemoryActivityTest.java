/*
 * Checks HistoryMemoryActivity, opened from the Sports screen, on rides written straight to local
 * storage with GPSInfoService. The list's adapter puts the rides between a header view and a
 * footer view, so rides unwraps it to count the rides alone, while the header and footer are taken
 * from the outer first and last positions. Pull-to-refresh and load-more are driven by raw touch
 * events, and their reloads come after a 2 s delay that idleFor advances on the main looper's
 * clock.
 */
package com.normelor.android.iohawk.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.normelor.android.iohawk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HistoryMemoryActivityTest {

    /**
     * Stores one ride with a one-point track; the distance, time and average speed strings are
     * what the list formats.
     */
    private static void store(String distance, String time, String avgSpeed) {
        new GPSInfoService(RuntimeEnvironment.getApplication()).insert(new GPSInfo(
                "[{\"altitude\":1.0,\"longitude\":13.40,\"latitude\":52.52}]", "1700000000", distance, time, "150", avgSpeed));
    }

    private static ListAdapter rides(StickyListHeadersListView list) {
        // The wrapped adapter holds only the rides, without the header and footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void touch(View view, int action, float y) {
        // Down time and event time are both now; x stays fixed and only y varies.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
    }

    /** Opens the history from the Sports screen's history button. */
    private static HistoryMemoryActivity openHistory() {
        SportsActivity sports = SportsActivityTest.fromSportsTab();
        sports.findViewById(R.id.sports_history_memory).performClick();
        Intent intent = shadowOf(sports).getNextStartedActivity();
        assertEquals(HistoryMemoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HistoryMemoryActivity.class, intent).setup().get();
    }

    @Test
    public void listsStoredRidesWithRefreshAndLoadMore() {
        store("2.5", "600", "15.0");
        store("1.0", "360", "10.0");
        HistoryMemoryActivity activity = openHistory();
        StickyListHeadersListView list = activity.findViewById(R.id.listView);
        assertEquals(2, rides(list).getCount());
        // Row 0 is the ride stored first: distance 2.5 shows as "2.50 km", time 600 as "00:10:00"
        // (ten minutes) and speed 15.0 as "15.00 km/h".
        View row = rides(list).getView(0, null, list);
        assertEquals("2.50 km", ((TextView) row.findViewById(R.id.history_item_distance)).getText().toString());
        assertEquals("00:10:00", ((TextView) row.findViewById(R.id.history_item_time)).getText().toString());
        assertEquals("15.00 km/h", ((TextView) row.findViewById(R.id.history_item_speed)).getText().toString());

        // Pull down: the list reloads after 2 s and the header tells when.
        store("3.0", "900", "12.0");
        // Dragging from y 20 down to 300 is the pull that refreshes.
        touch(list, MotionEvent.ACTION_DOWN, 20);
        touch(list, MotionEvent.ACTION_UP, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, rides(list).getCount());
        // Position 0 of the outer adapter is the header.
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        assertTrue(header.getText().toString().contains("Just Now"));

        // Load more from the footer.
        store("4.0", "1200", "12.0");
        // The last position of the outer adapter is the footer.
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Load more", footer.getText().toString());
        footer.performClick();
        // The footer text changes at once; the new rows only come after the delay.
        assertEquals("Loading…", footer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4, rides(list).getCount());
        assertEquals("Load more", footer.getText().toString());
    }

    @Test
    public void emptyHistoryShowsToast() {
        HistoryMemoryActivity activity = openHistory();
        // With nothing stored, opening the history shows history_no_activity at once.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.history_no_activity), ShadowToast.getTextOfLatestToast());

        // Pulling up to load more finds nothing again.
        ShadowToast.reset();
        StickyListHeadersListView list = activity.findViewById(R.id.listView);
        // Dragging up, from 300 to 20, is the pull that loads more.
        touch(list, MotionEvent.ACTION_DOWN, 300);
        touch(list, MotionEvent.ACTION_UP, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.history_no_activity), ShadowToast.getTextOfLatestToast());
    }
}
