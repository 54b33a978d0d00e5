/*
 * Tests for the car list reached from the main menu: cars added through a dialog that rejects
 * blank fields and normalizes plates, listed again on a new screen, deleted after confirmation,
 * and a failed load reported rather than shown as having no cars.
 */
package com.dalverex.andriod.bubble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CarTypeActivityTest extends Harness {

    @Test
    public void carsAreAddedFromTheMenuAndDeleted() {
        MainActivity main = signUp("gus@example.com");
        shadowOf(main).clickMenuItem(R.id.menu_cars);
        CarTypeActivity cars = (CarTypeActivity) next(main);
        waitFor(() -> text(cars, R.id.activity_cartype_notext).equals("No car is register yet."));

        // A blank plate brings the required-fields snackbar; the same dialog is then given a plate
        // and confirmed again.
        Dialog add = addCar(cars, "", "Myvi");
        snackbar(cars, "All fields are required");
        type(add, R.id.addcar_carplate, "ab-12 c");
        add.findViewById(R.id.button_popup_confirm).performClick();
        addCar(cars, "wxy 9", "Saga");
        RecyclerView list = (RecyclerView) cars.findViewById(R.id.cartype_list);
        waitFor(() -> list.getChildCount() == 2);
        // Plates come back uppercased with spaces and dashes gone: "ab-12 c" shows as AB12C, and
        // "wxy 9" later as WXY9.
        assertEquals("AB12C", row(list, 0, R.id.history_carplate));
        assertEquals("Myvi", row(list, 0, R.id.history_model));
        // In the second row the cartype_image view is read as text and shows "2".
        assertEquals("2", row(list, 1, R.id.cartype_image));

        // A new screen lists both cars, so they outlive the first screen's list.
        CarTypeActivity again = open(CarTypeActivity.class, null);
        RecyclerView held = (RecyclerView) again.findViewById(R.id.cartype_list);
        waitFor(() -> held.getChildCount() == 2);
        held.getChildAt(0).findViewById(R.id.delete_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        snackbar(again, "Car removed");
        waitFor(() -> held.getChildCount() == 1);
        assertEquals("WXY9", row(held, 0, R.id.history_carplate));
    }

    @Test
    public void aLoadThatFailsIsReportedAndNotTakenForNoCars() {
        signUp("joe@example.com");
        // Set after signing up so only the car screen's request fails; Harness puts the proxy port
        // back after each test.
        backendOutOfReach();
        CarTypeActivity cars = open(CarTypeActivity.class, null);
        snackbar(cars, "error");
        // An empty no-car text shows the failure was not taken for an empty list.
        assertEquals("", text(cars, R.id.activity_cartype_notext));
    }

    /**
     * Returns the dialog so a caller can correct a field and confirm again.
     */
    private static Dialog addCar(CarTypeActivity cars, String plate, String model) {
        shadowOf(cars).clickMenuItem(R.id.addcar_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.addcar_carplate, plate);
        type(dialog, R.id.addcar_model, model);
        dialog.findViewById(R.id.button_popup_confirm).performClick();
        return dialog;
    }

    private static String row(RecyclerView list, int position, int id) {
        View row = list.getChildAt(position);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
