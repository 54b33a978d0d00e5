/*
 * Checks the news tab: before any sync it shows its empty-state text, and after the splash screen
 * has run, a new main screen lists three items with title, description, date and a downloaded
 * picture.
 */
package com.dalverex.andriod.bubble;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class BFragmentTest extends Harness {

    @Test
    public void newsTabShowsTheSyncedNewsWithTheirPictures() {
        assertEquals("No news currently.", text(open(MainActivity.class, null), R.id.fragmentb_notext));

        // The news appears only after the splash screen has run and a new main screen is opened;
        // the screen above was opened before that.
        next(open(SplashActivity.class, null));
        MainActivity main = open(MainActivity.class, null);
        tab(main, 1);
        assertEquals("", text(main, R.id.fragmentb_notext));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fb_container);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("New interior service", ((TextView) first.findViewById(R.id.fragmentb_title)).getText().toString());
        assertEquals("Seats and carpets shampooed while you wait.", ((TextView) first.findViewById(R.id.fragmentb_describtion)).getText().toString());
        assertEquals("2026-12-01", ((TextView) first.findViewById(R.id.fragmentb_date)).getText().toString());
        ImageView picture = (ImageView) first.findViewById(R.id.fragmentb_promotionImage);
        // The picture loads asynchronously, so the test waits until the image view holds a bitmap
        // 40 pixels high.
        waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() == 40);
    }
}
