/*
 * Drives the profile screen for a freshly signed-up user. It first shows the email, no package and
 * a 100-pixel-wide QR image, then token claims are tried through the options menu. Logging out
 * clears the stored user and opens login. The claim helper ties together the menu item, the token
 * dialog and the snackbar answer expected for each token.
 */
package com.dalverex.andriod.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;

public class ProfileActivityTest extends Harness {

    @Test
    public void profileShowsTheUserAndClaimsAPackageToken() {
        MainActivity main = signUp("hal@example.com");
        shadowOf(main).clickMenuItem(R.id.menu_profile);
        ProfileActivity profile = (ProfileActivity) next(main);
        assertEquals("hal@example.com", text(profile, R.id.profile_email));
        // The package text and QR image are awaited rather than asserted at once, since they are
        // filled in after the screen opens.
        waitFor(() -> text(profile, R.id.profile_package).equals("none"));
        assertEquals("Expire on : -", text(profile, R.id.profile_expiredate));
        ImageView qrCode = (ImageView) profile.findViewById(R.id.qrImage);
        waitFor(() -> ((BitmapDrawable) qrCode.getDrawable()).getBitmap().getWidth() == 100);

        // Only GOLD1 is known to the backend here. AB1 gets the app's own refusal text rather than
        // the backend's, ZZZZZ is an unknown token, and lower-case gold1 still succeeds even
        // though the backend matches tokens exactly, so the entry must reach it upper-cased.
        Backend.addToken("GOLD1", "Gold");
        claim(profile, "AB1", "Please enter valid token.");
        claim(profile, "ZZZZZ", "Token is not valid");
        claim(profile, "gold1", "Package claimed");
        assertEquals("Gold", text(profile, R.id.profile_package));
        assertEquals("Gold", new UserLocalStore(profile).retrieveUserLoginDetails().userPackage);
    }

    @Test
    public void logOutForgetsTheUserAndOpensLogin() {
        signUp("ida@example.com");
        ProfileActivity profile = open(ProfileActivity.class, null);
        ((AlertDialog) click(profile, R.id.button_logout)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(next(profile) instanceof LoginActivity);
        // An empty email is what the stored login details hold once the user has been forgotten.
        assertEquals("", new UserLocalStore(profile).retrieveUserLoginDetails().email);
    }

    private static void claim(ProfileActivity profile, String token, String answer) {
        shadowOf(profile).clickMenuItem(R.id.add_token);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.package_code, token);
        dialog.findViewById(R.id.button_packagecode_confirm).performClick();
        snackbar(profile, answer);
    }
}
