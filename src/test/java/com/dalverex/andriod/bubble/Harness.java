package com.dalverex.andriod.bubble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;

/** What the tests share: the stand-in backend, waiting for the app's tasks, and moving between screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    private static final TimeZone ZONE = TimeZone.getDefault();
    private static final String PROXY_PORT = System.getProperty("http.proxyPort");
    private static final Class<?>[] TABS = {AFragment.class, BFragment.class, CFragment.class, DFragment.class};

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void resetClockAndNetwork() {
        TimeZone.setDefault(ZONE);
        System.setProperty("http.proxyPort", PROXY_PORT);
    }

    /** Sends the app's HTTP to a closed port, as when the backend can't be reached. */
    static void backendOutOfReach() {
        System.setProperty("http.proxyPort", "1");
    }

    /**
     * Opens the screen and takes the steps while the backend holds its answers back (its handler waits
     * on the Backend class's lock), closes the screen, then lets the answers arrive, waits until done
     * holds and lets the app handle them.
     */
    static void leaveBeforeTheAnswer(Class<? extends Activity> screen, Consumer<Activity> steps, Callable<Boolean> done) {
        synchronized (Backend.class) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            steps.accept(controller.get());
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        }
        waitFor(() -> {
            try {
                return done.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        await(() -> false, 300);
    }

    /** Makes the local clock read this week's given day, hour and minute, by moving the default time zone. */
    static void clockAt(int dayOfWeek, int hour, int minute) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar wanted = (Calendar) now.clone();
        wanted.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        wanted.set(Calendar.HOUR_OF_DAY, hour);
        wanted.set(Calendar.MINUTE, minute);
        wanted.set(Calendar.SECOND, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - now.getTimeInMillis()), "test"));
    }

    /** Shows the main screen's tab and returns its fragment. */
    static Fragment tab(MainActivity main, int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == TABS[position]) return fragment;
        }
        throw new AssertionError("no tab " + position);
    }

    /** Runs the main looper while the app's background tasks work, until done holds. */
    static boolean await(BooleanSupplier done, long millis) {
        for (long waited = 0; !done.getAsBoolean(); waited += 10) {
            if (waited >= millis) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    static void waitFor(BooleanSupplier done) {
        assertTrue("timed out", await(done, 10000));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static boolean starts(Activity from, long millis) {
        return await(() -> shadowOf(from).peekNextStartedActivity() != null, millis);
    }

    /** Waits for the screen to start another, and opens that one as Android would. */
    static Activity next(Activity from) {
        assertTrue("no screen started", starts(from, 10000));
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs up a new user through the login screen's dialog and returns the main screen it opens. */
    static MainActivity signUp(String email) {
        LoginActivity login = open(LoginActivity.class, null);
        Dialog dialog = click(login, R.id.button_signup);
        type(dialog, R.id.registration_email, email);
        type(dialog, R.id.registration_pw, "secret");
        type(dialog, R.id.registration_confrimpw, "secret");
        dialog.findViewById(R.id.button_popup_register).performClick();
        return (MainActivity) next(login);
    }

    /** Clicks a view and returns the dialog that the click shows, if any. */
    static Dialog click(Activity activity, int id) {
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(activity.findViewById(id).performClick());
        Dialog latest = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return latest == before ? null : latest;
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Posts to the backend as the app does, for what a test needs there beforehand. */
    static JSONObject backend(String path, String... keysAndValues) throws Exception {
        JSONObject data = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://203.0.113.10/bubble/" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static String userId(Activity activity) {
        return new UserLocalStore(activity).retrieveUserLoginDetails().id;
    }

    /** Waits for the screen to show a snackbar with this text. */
    static void snackbar(Activity activity, String expected) {
        ArrayList<View> shown = new ArrayList<>();
        assertTrue("no snackbar " + expected, await(() -> {
            activity.getWindow().getDecorView().findViewsWithText(shown, expected, View.FIND_VIEWS_WITH_TEXT);
            for (View view : shown) {
                if (view.getId() == android.support.design.R.id.snackbar_text && ((TextView) view).getText().toString().equals(expected)) return true;
            }
            return false;
        }, 10000));
    }
}
