/*
 * Tests for the booking tab: choosing a date, service type and time slot, confirming, and checking
 * what Backend holds afterwards. Each test first runs the splash screen, then signs up a user
 * whose id reads that user's bookings back from Backend. The helpers book and confirm drive the
 * two spinners and the confirmation dialog; a repeated booking of the same type and slot is
 * refused, and a booking still reaches Backend when its screen closes before the answer.
 */
package com.dalverex.andriod.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import org.json.JSONArray;
import org.junit.Test;

import stub.Backend;

public class DFragmentTest extends Harness {

    @Test
    public void bookingIsHeldByTheBackendAndOpensTheBookings() throws Exception {
        next(open(SplashActivity.class, null));
        String id = userId(signUp("dan@example.com"));
        MainActivity main = open(MainActivity.class, null);
        tab(main, 3);
        // The date field opens a DatePickerDialog; months count from 0 there, so month 0 is shown
        // as Jan.
        DatePickerDialog picker = (DatePickerDialog) click(main, R.id.editTextDate);
        picker.updateDate(2027, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the picker's callback so the date text is set before it is read.
        shadowOf(main.getMainLooper()).idle();
        assertEquals("15 Jan 2027", text(main, R.id.text_view_date));

        // Type index 1 and time index 3 show as "premium wash" and 2:00 PM, and Backend receives
        // the time in 24-hour form as 14:00:00.
        confirm(main, 1, 3);
        assertEquals("premium wash", text(main, R.id.text_view_type));
        assertEquals("2:00 PM", text(main, R.id.text_view_time));
        snackbar(main, "Booking confirmed");
        // After a confirmed booking the tab starts HistoryActivity.
        assertTrue(next(main) instanceof HistoryActivity);
        JSONArray held = Backend.bookingsOf(id);
        assertEquals(1, held.length());
        assertEquals("2027-01-15 14:00:00", held.getJSONObject(0).getString("date"));
        assertEquals("premium wash", held.getJSONObject(0).getString("type"));
    }

    @Test
    public void bookingTimesAreSentInTwentyFourHoursAndAFullSlotIsRefused() throws Exception {
        next(open(SplashActivity.class, null));
        String id = userId(signUp("eve@example.com"));
        snackbar(book(0, 0), "Booking confirmed");
        snackbar(book(2, 2), "Booking confirmed");
        // Same type and slot as the first booking: it is refused, and no screen may start within
        // 500 ms.
        MainActivity full = book(0, 0);
        snackbar(full, "This time is fully booked");
        assertFalse(starts(full, 500));
        JSONArray held = Backend.bookingsOf(id);
        assertEquals(2, held.length());
        // Time index 0 is sent as 08:00:00 and index 2 as 12:00:00; type index 0 is interior
        // cleaning.
        assertTrue(held.getJSONObject(0).getString("date").endsWith(" 08:00:00"));
        assertEquals("interior cleaning", held.getJSONObject(0).getString("type"));
        assertTrue(held.getJSONObject(1).getString("date").endsWith(" 12:00:00"));
    }

    @Test
    public void aBookingAnsweredAfterTheScreenIsClosedIsStillHeld() throws Exception {
        next(open(SplashActivity.class, null));
        String id = userId(signUp("fox@example.com"));
        // The booking is confirmed while Backend withholds its reply; done holds once Backend
        // lists one booking for the user.
        leaveBeforeTheAnswer(MainActivity.class, main -> {
            tab((MainActivity) main, 3);
            confirm((MainActivity) main, 0, 1);
        }, () -> Backend.bookingsOf(id).length() == 1);
    }

    private static MainActivity book(int type, int time) {
        MainActivity main = open(MainActivity.class, null);
        // Clears intents left by earlier bookings so starts only sees what this booking starts.
        shadowOf(main).clearNextStartedActivities();
        tab(main, 3);
        confirm(main, type, time);
        return main;
    }

    private static void confirm(MainActivity main, int type, int time) {
        ((Spinner) main.findViewById(R.id.spinnerType)).setSelection(type);
        ((Spinner) main.findViewById(R.id.spinnerTime)).setSelection(time);
        // Idling delivers the spinner selections to the fragment before the submit click reads
        // them.
        shadowOf(main.getMainLooper()).idle();
        ((AlertDialog) click(main, R.id.submit_button)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
