/*
 * Static helpers that capitalize words, hand a phone number, a map point or an email address to
 * other apps through implicit intents, and show a long snackbar.
 */
package com.dalverex.andriod.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;

class ZGlobal {

    /**
     * Uppercases each character at index 0 or right after whitespace and leaves the rest as it is,
     * e.g. "hELLO world" becomes "HELLO World"; an empty string comes back empty.
     */
    static String capitalizeEachWord(String text){
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            if (i == 0 || Character.isWhitespace(builder.charAt(i - 1))) {
                builder.setCharAt(i, Character.toUpperCase(builder.charAt(i)));
            }
        }
        return builder.toString();
    }

    static void call(Activity activity, String tel){
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    /**
     * The point appears twice, as geo coordinates and as the q query, e.g. lat 1.5, lng 2.0 gives
     * geo:1.5,2.0?q=1.5,2.0.
     */
    static void navigate(Activity activity, double lat, double lng){
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng)));
    }

    static void sendEmail(Activity activity, String email){
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    static void showSnackBar(Context context, View view, String msg){
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }
}
