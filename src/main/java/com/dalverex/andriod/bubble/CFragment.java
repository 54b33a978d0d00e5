/*
 * Serves a contact screen of eight views, an image and a text for each of four actions, and all of
 * them report to this fragment's onClick. Each image/text pair maps to one action: dialling the
 * number from R.string.contact, navigating to the fixed lat and lng, showing an open or closed
 * dialog based on the local time, or writing mail to R.string.email. The ZGlobal helpers carry out
 * the call, navigation and mail work. tel is read in onCreateView, so it is set before any click
 * can arrive.
 */
package com.dalverex.andriod.bubble;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class CFragment extends Fragment implements View.OnClickListener {
    LinearLayout fragC_container;
    /**
     * Destination passed to ZGlobal.navigate, latitude first and then longitude.
     */
    double lat= 5.4246067,lng=100.3263252;
    String tel ="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_c,container, false);

        // getResources needs the fragment attached, which holds during onCreateView.
        tel = getResources().getString(R.string.contact);
        ImageView fragC_contactImage = (ImageView) layout.findViewById(R.id.fragmentc_contactImage);
        ImageView fragC_navigateImage = (ImageView) layout.findViewById(R.id.fragmentc_navigateImage);
        ImageView fragC_timeImage = (ImageView) layout.findViewById(R.id.fragmentc_timeImage);
        ImageView fragC_emailImage = (ImageView) layout.findViewById(R.id.fragmentc_emailImage);
        TextView fragC_contactText=(TextView) layout.findViewById(R.id.fragmentc_contactText);
        TextView fragC_navigateText=(TextView) layout.findViewById(R.id.fragmentc_navigateText);
        TextView fragC_timeText=(TextView) layout.findViewById(R.id.fragmentc_timeText);
        TextView fragC_emailText=(TextView) layout.findViewById(R.id.fragmentc_emailText);
        fragC_container = (LinearLayout) layout.findViewById(R.id.layout_c);

        fragC_contactImage.setOnClickListener(this);
        fragC_navigateImage.setOnClickListener(this);
        fragC_timeImage.setOnClickListener(this);
        fragC_emailImage.setOnClickListener(this);
        fragC_contactText.setOnClickListener(this);
        fragC_navigateText.setOnClickListener(this);
        fragC_timeText.setOnClickListener(this);
        fragC_emailText.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragmentc_contactImage:
            case R.id.fragmentc_contactText:
                ZGlobal.call(getActivity(),tel);
                break;
            case R.id.fragmentc_navigateImage:
            case R.id.fragmentc_navigateText:
                ZGlobal.navigate(getActivity(),lat,lng);
                break;
            case R.id.fragmentc_timeImage:
            case R.id.fragmentc_timeText:
            Calendar currentTime=Calendar.getInstance();
                String status;
                // Sunday is closed at any hour, and this check comes before the clock is looked
                // at.
                if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)== Calendar.SUNDAY)
                    status="Closed.";
                else if (currentTime.get(Calendar.HOUR_OF_DAY)<8){
                    // Before 08:00 it opens at 07:30. For example, 07:45 gives "Opening now."
                    // and 07:10 or 03:45 gives "Closed."
                    if(currentTime.get(Calendar.HOUR_OF_DAY)<7 || currentTime.get(Calendar.MINUTE)<30) {
                        status = "Closed.";
                    }else{
                        status="Opening now.";
                    }
                }
                else if (currentTime.get(Calendar.HOUR_OF_DAY)>19){
                    status="Closed.";
                }
                else {
                    status="Opening now.";
                }
                // The dialog has a single Cancel button that only dismisses it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage(status);
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                break;
            case R.id.fragmentc_emailImage:
            case R.id.fragmentc_emailText:
             ZGlobal.sendEmail(getActivity(),getResources().getString(R.string.email));
                break;
            // Only the eight ids above are given this listener, so this branch does nothing.
            default:
                break;
        }
    }
}
