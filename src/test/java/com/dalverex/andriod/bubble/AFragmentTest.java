/*
 * Robolectric tests for the weather tab: the reading shown when the main screen opens, the texts
 * when Backend has no stations, a reply that arrives after the screen is destroyed, and how the
 * background picture is chosen from the weather category and the hour.
 */
package com.dalverex.andriod.bubble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;

import stub.Backend;

public class AFragmentTest extends Harness {

    @Test
    public void weatherTabShowsTheNearestStation() {
        MainActivity main = open(MainActivity.class, null);
        // The weather comes from a background request, so the test polls until the temperature is
        // filled in before reading any view.
        waitFor(() -> !text(main, R.id.fragmenta_temp).isEmpty());
        assertEquals("29 \u00B0C", text(main, R.id.fragmenta_temp));
        assertEquals("Broken Clouds", text(main, R.id.fragmenta_description));
        assertEquals(R.drawable.bg_03, resId(main.findViewById(R.id.weather_layout).getBackground()));
    }

    @Test
    public void withoutWeatherTheTemperatureIsBlank() throws Exception {
        // replaceStations returns the previous list, which the finally block puts back for later
        // tests that share Backend.
        JSONArray stations = Backend.replaceStations(new JSONArray());
        try {
            MainActivity main = open(MainActivity.class, null);
            waitFor(() -> text(main, R.id.fragmenta_description).equals("No Weather Data Found"));
            assertEquals("", text(main, R.id.fragmenta_temp));
        } finally {
            Backend.replaceStations(stations);
        }
    }

    @Test
    public void weatherArrivingAfterTheScreenIsClosedIsDropped() {
        AFragment[] weather = new AFragment[1];
        // The array lets the lambda keep the fragment; the test waits until the late reply has set
        // the fragment's temperature field and passes if handling it on a destroyed screen throws
        // nothing.
        leaveBeforeTheAnswer(MainActivity.class, main -> weather[0] = (AFragment) tab((MainActivity) main, 0),
                () -> weather[0].weaterObject.tempature != 0);
    }

    @Test
    public void backgroundFollowsTheCategoryAndTheHour() {
        AFragment weather = (AFragment) tab(open(MainActivity.class, null), 0);
        // clockAt shifts the default time zone so the local clock reads Monday 08:00; at 19:00 the
        // same Clear category picks the other picture.
        clockAt(Calendar.MONDAY, 8, 0);
        assertEquals(R.drawable.bg_01, resId(weather.imageLocation("Clear")));
        clockAt(Calendar.MONDAY, 19, 0);
        assertEquals(R.drawable.bg_02, resId(weather.imageLocation("Clear")));
        // These categories are checked only at 19:00, so the test does not show whether they also
        // depend on the hour.
        assertEquals(R.drawable.bg_04, resId(weather.imageLocation("Thunderstorm")));
        assertEquals(R.drawable.bg_05, resId(weather.imageLocation("Rain")));
        assertEquals(R.drawable.bg_07, resId(weather.imageLocation("Haze")));
        assertEquals(R.drawable.bg_06, resId(weather.imageLocation("Snow")));
    }

    /**
     * Robolectric records which resource a drawable was loaded from, so backgrounds can be
     * compared by resource id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
