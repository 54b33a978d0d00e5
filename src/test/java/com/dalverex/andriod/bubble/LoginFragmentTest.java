/*
 * Tests for signing up and logging in through the login screen's dialogs. Sign-up stores the new
 * user locally with its email, a default package and a non-empty id, then opens the main screen;
 * blank fields, unequal passwords and an email already used each give their own toast. Log-in is
 * checked after clearing the local user: a wrong password leaves no id stored, the right one
 * restores the same id, and a log-in answered after its screen closed still stores it.
 */
package com.dalverex.andriod.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginFragmentTest extends Harness {

    @Test
    public void signUpStoresTheUserAndOpensTheMainScreen() {
        MainActivity main = signUp("ann@example.com");
        ModelUser user = new UserLocalStore(main).retrieveUserLoginDetails();
        assertEquals("ann@example.com", user.email);
        // A new account carries the package text "No package".
        assertEquals("No package", user.userPackage);
        assertFalse(user.id.isEmpty());
    }

    @Test
    public void signUpRefusesEmptyFieldsDifferentPasswordsAndATakenEmail() {
        // Registers the email first so the last case finds it taken.
        signUp("taken@example.com");
        assertEquals("All fields are required", signUpToast("", "secret", "secret"));
        assertEquals("Passwords are not match", signUpToast("new@example.com", "secret", "secret2"));
        assertEquals("Email address is already registered", signUpToast("taken@example.com", "secret", "secret"));
    }

    @Test
    public void logInNeedsTheRightPassword() {
        String id = userId(signUp("cid@example.com"));
        // Clearing the stored user makes the log-ins below start with no id stored.
        new UserLocalStore(RuntimeEnvironment.getApplication()).clearUserLoginDetails();

        LoginActivity login = logIn("cid@example.com", "wrong");
        waitFor(() -> "Email address and password are not match".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the stored id reads empty rather than null, since isEmpty is called on
        // it.
        assertTrue(userId(login).isEmpty());

        login = logIn("cid@example.com", "secret");
        assertTrue(next(login) instanceof MainActivity);
        // The log-in restores the same id that sign-up stored.
        assertEquals(id, userId(login));
    }

    @Test
    public void aLogInAnsweredAfterTheScreenIsClosedStillStoresTheUser() {
        String id = userId(signUp("dee@example.com"));
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        store.clearUserLoginDetails();
        // done compares against the id, so the late answer must reach the store even though the
        // LoginActivity is destroyed.
        leaveBeforeTheAnswer(LoginActivity.class, login -> logIn(login, "dee@example.com", "secret"),
                () -> id.equals(store.retrieveUserLoginDetails().id));
    }

    private static LoginActivity logIn(String email, String password) {
        return logIn(open(LoginActivity.class, null), email, password);
    }

    /**
     * Generic so the Activity handed over by leaveBeforeTheAnswer can be passed as it is; returns
     * the same screen for chaining.
     */
    private static <T extends Activity> T logIn(T login, String email, String password) {
        Dialog dialog = click(login, R.id.button_login);
        type(dialog, R.id.login_Email, email);
        type(dialog, R.id.login_pw, password);
        dialog.findViewById(R.id.button_popup_login).performClick();
        return login;
    }

    private static String signUpToast(String email, String password, String confirm) {
        // Resetting first makes the wait below see only this attempt's toast, not one from an
        // earlier case.
        ShadowToast.reset();
        Dialog dialog = click(open(LoginActivity.class, null), R.id.button_signup);
        type(dialog, R.id.registration_email, email);
        type(dialog, R.id.registration_pw, password);
        type(dialog, R.id.registration_confrimpw, confirm);
        dialog.findViewById(R.id.button_popup_register).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
