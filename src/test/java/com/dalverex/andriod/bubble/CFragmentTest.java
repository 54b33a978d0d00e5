/*
 * Tests for the contact tab: clicking the phone, map and email views starts dial, view and mail
 * intents, and the clock icon's dialog says whether it is open at a chosen weekday and time.
 */
package com.dalverex.andriod.bubble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;

public class CFragmentTest extends Harness {

    @Test
    public void contactActionsDialNavigateMailAndTellTheHours() {
        MainActivity main = open(MainActivity.class, null);
        tab(main, 2);
        main.findViewById(R.id.fragmentc_contactText).performClick();
        // The number and the mail address come from string resources, so the expected URIs are
        // built from the same resources.
        assertStarted(main, Intent.ACTION_DIAL, "tel:" + main.getString(R.string.contact));
        main.findViewById(R.id.fragmentc_navigateImage).performClick();
        assertStarted(main, Intent.ACTION_VIEW, "geo:5.4246067,100.3263252?q=5.4246067,100.3263252");
        main.findViewById(R.id.fragmentc_emailText).performClick();
        assertStarted(main, Intent.ACTION_SENDTO, "mailto:" + main.getString(R.string.email));
        assertEquals("Opening now.", hoursAt(main, Calendar.MONDAY, 12, 0));
    }

    @Test
    public void openingHoursStartAtHalfPastSevenEndAtEightAndSkipSunday() {
        MainActivity main = open(MainActivity.class, null);
        tab(main, 2);
        // Cases sit on both sides of each edge: 07:10 closed, 07:30 open, 19:59 open, 20:00
        // closed, and Sunday closed even at noon.
        assertEquals("Closed.", hoursAt(main, Calendar.MONDAY, 3, 45));
        assertEquals("Closed.", hoursAt(main, Calendar.MONDAY, 7, 10));
        assertEquals("Opening now.", hoursAt(main, Calendar.MONDAY, 7, 30));
        assertEquals("Opening now.", hoursAt(main, Calendar.SATURDAY, 19, 59));
        assertEquals("Closed.", hoursAt(main, Calendar.SATURDAY, 20, 0));
        assertEquals("Closed.", hoursAt(main, Calendar.SUNDAY, 12, 0));
    }

    private static void assertStarted(MainActivity main, String action, String data) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so successive calls
        // check the intents in the order the clicks started them.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
    }

    /**
     * The clock is set before the click because the dialog text is decided when the clock image is
     * clicked; the message is read through the framework's android.R.id.message view.
     */
    private static String hoursAt(MainActivity main, int dayOfWeek, int hour, int minute) {
        clockAt(dayOfWeek, hour, minute);
        return ((TextView) click(main, R.id.fragmentc_timeImage).findViewById(android.R.id.message)).getText().toString();
    }
}
