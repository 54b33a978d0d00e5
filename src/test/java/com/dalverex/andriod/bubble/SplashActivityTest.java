/*
 * Seeds the local database with one stale news row, then opens the splash screen. It checks that
 * the screen finishes into login after syncing three news rows and three services from the
 * backend.
 */
package com.dalverex.andriod.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends Harness {

    @Test
    public void startReplacesTheLocalNewsAndServicesThenOpensLogin() {
        MyDBhelper db = new MyDBhelper(RuntimeEnvironment.getApplication());
        db.insertNewsData("99", "Old news", "gone", "old.png", "2020-01-01");

        SplashActivity splash = open(SplashActivity.class, null);
        assertTrue(next(splash) instanceof LoginActivity);
        assertTrue(splash.isFinishing());

        Cursor news = db.getAllNewsData();
        assertEquals(3, news.getCount());
        // The first news row must be promo3 and the last service basic wash, which also fixes the
        // order in which rows are stored.
        news.moveToFirst();
        assertEquals("New interior service", news.getString(1));
        assertEquals("promo3.png", news.getString(3));
        Cursor services = db.getAllServiceData();
        assertEquals(3, services.getCount());
        services.moveToLast();
        assertEquals("basic wash", services.getString(1));
    }
}
