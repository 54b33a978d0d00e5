/*
 * Tests for the booking history screen: bookings posted straight to Backend for a new user are
 * listed with type, time, date and weekday, future rows in a heavier colour than past ones, and
 * only future rows swipe open to a cancel control. Cancelling removes one booking from Backend,
 * and a user without bookings sees the empty-state text. swipeOpens fakes a right-to-left drag
 * with touch events and checks where the cancel view ends up.
 */
package com.dalverex.andriod.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;

public class HistoryActivityTest extends Harness {

    @Test
    public void bookingsListedAndAFutureOneSwipesOpenToCancel() throws Exception {
        MainActivity main = signUp("fay@example.com");
        String id = userId(main);
        // Three bookings for one user: three days ahead at noon, three days back at 09:00, five
        // days ahead at midnight, with service ids 2, 1 and 3.
        backend("reservation/add", "date", day(3) + " 12:00", "service_id", "2", "user_id", id);
        backend("reservation/add", "date", day(-3) + " 09:00", "service_id", "1", "user_id", id);
        backend("reservation/add", "date", day(5) + " 00:00", "service_id", "3", "user_id", id);
        shadowOf(main).clickMenuItem(R.id.menu_booking);
        HistoryActivity history = (HistoryActivity) next(main);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.historyList_container);
        // The checks below show rows in the order the bookings were added, not by date: +3 days,
        // -3 days, +5 days.
        waitFor(() -> list.getChildCount() == 3);

        View future = list.getChildAt(0), past = list.getChildAt(1);
        // Service id 2 is listed as Premium Wash.
        assertEquals("Premium Wash", row(future, R.id.history_type));
        assertEquals("12:00 PM", row(future, R.id.history_time));
        assertEquals("9:00 AM", row(past, R.id.history_time));
        // Midnight shows as 12:00 AM in the 12-hour format.
        assertEquals("12:00 AM", row(list.getChildAt(2), R.id.history_time));
        // Expected date and weekday are formatted with the JVM's default locale and time zone, so
        // they match as long as the screen uses the same defaults.
        assertEquals(new SimpleDateFormat("dd MMM").format(date(-3)), row(past, R.id.history_date));
        assertEquals(new SimpleDateFormat("EEE").format(date(-3)).toUpperCase(), row(past, R.id.history_Day));
        assertEquals(ContextCompat.getColor(history, R.color.blue_tone_heavy), ((ColorDrawable) future.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(history, R.color.blue_tone_light), ((ColorDrawable) past.getBackground()).getColor());

        // Only the future booking swipes open; the past row stays closed.
        assertTrue(swipeOpens(future));
        assertTrue(!swipeOpens(past));
        // Clicking the cancel control asks for confirmation, and the positive button cancels.
        future.findViewById(R.id.delete_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        snackbar(history, "Booking cancelled");
        waitFor(() -> list.getChildCount() == 2);
        // Backend keeps two of the three bookings, so exactly one was removed.
        assertEquals(2, Backend.bookingsOf(id).length());
        // The rows are bound anew, the last future booking to the row that showed the past one.
        assertTrue(swipeOpens(list.getChildAt(1)));
    }

    @Test
    public void withoutBookingsTheScreenSaysSo() {
        signUp("kim@example.com");
        HistoryActivity history = open(HistoryActivity.class, null);
        waitFor(() -> text(history, R.id.activity_history_notext).equals("No booking yet."));
    }

    /** Drags across the row from right to left; true when its cancel control lies on screen after. */
    private static boolean swipeOpens(View row) {
        // All events share one timestamp; only the coordinates change.
        long now = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        // Moves in 40-pixel steps from 30 pixels inside the right edge, e.g. on a 400-pixel row x
        // runs 370, 330, ... 10.
        for (int x = row.getWidth() - 30; x > 0; x -= 40) {
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        View cancel = row.findViewById(R.id.delete_layout);
        // The cancel view counts as shown when its left edge plus its translation lies inside the
        // row width.
        return cancel.getLeft() + cancel.getTranslationX() < row.getWidth();
    }

    private static String row(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Calendar rolls month and year over, e.g. -3 on the 2nd lands in the previous month.
     */
    private static Date date(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day.getTime();
    }

    /**
     * The yyyy-MM-dd date part the test posts to reservation/add with a time appended.
     */
    private static String day(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date(days));
    }
}
