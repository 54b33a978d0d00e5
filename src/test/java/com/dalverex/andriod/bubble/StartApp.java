package com.dalverex.andriod.bubble;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test and not in the suite: the README's start command runs it. It starts the app from its
 * launcher intent as Android would, follows each screen that it starts, and prints where it lands.
 */
public class StartApp extends Harness {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(SplashActivity.class, launch);
        System.out.println("Started " + screen.getClass().getSimpleName());
        while (starts(screen, 5000)) {
            screen = next(screen);
            System.out.println("Opened " + screen.getClass().getSimpleName());
        }
        MyDBhelper db = new MyDBhelper(screen);
        System.out.println("Synced " + db.getAllNewsData().getCount() + " news and "
                + db.getAllServiceData().getCount() + " services");
        StringBuilder shown = new StringBuilder();
        describe(screen.getWindow().getDecorView(), shown);
        System.out.println("Screen " + screen.getClass().getSimpleName() + ":" + shown);
    }

    private static void describe(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null) shown.append(" [").append(text).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
