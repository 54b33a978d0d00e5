/*
 * Opens the main screen under Robolectric and checks its four-tab strip, then clicks three
 * options-menu items in turn and checks which screen each one starts.
 */
package com.dalverex.andriod.bubble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;

import org.junit.Test;

public class MainActivityTest extends Harness {

    @Test
    public void mainScreenHoldsFourTabsAndItsMenuOpensTheOtherScreens() {
        MainActivity main = open(MainActivity.class, null);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Weather", tabs.getTabAt(0).getText());
        assertEquals("Booking", tabs.getTabAt(3).getText());

        int[] items = {R.id.menu_profile, R.id.menu_booking, R.id.menu_cars};
        // Paired with items by index, so the booking item is expected to start the history screen,
        // not a booking screen.
        Class<?>[] screens = {ProfileActivity.class, HistoryActivity.class, CarTypeActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
