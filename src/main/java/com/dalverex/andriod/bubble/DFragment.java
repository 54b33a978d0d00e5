/*
 * Builds the booking screen: the user picks a date with a date picker, a time slot from a fixed
 * list and a service type loaded from the local database. The chosen values are mirrored into
 * summary text views. On submit, after a confirm dialog, those views are turned into a "yyyy-MM-dd
 * HH:00" string and a service id. BookingTask posts these with the logged-in user's id to the
 * reservation add endpoint. On success it opens HistoryActivity; in every case it shows the
 * server's message or status in a snackbar.
 */
package com.dalverex.andriod.bubble;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DFragment extends Fragment{

    /**
     * Source of the logged-in user's id, which BookingTask reads on its background thread when it
     * builds the request.
     */
    UserLocalStore userLocalStore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView=inflater.inflate(R.layout.fragment_d,container,false);
        // Uses the application context, so the store does not hold on to the hosting activity.
        userLocalStore = new UserLocalStore(getActivity().getApplicationContext());


        //set database
        Cursor data = new MyDBhelper(getActivity()).getAllServiceData();
        //setup layout
        final EditText editTextDate = (EditText)rootView.findViewById(R.id.editTextDate);
        final TextView dateTextView = (TextView)rootView.findViewById(R.id.text_view_date);
        final TextView texViewTime = (TextView)rootView.findViewById(R.id.text_view_time);
        final TextView textViewType = (TextView)rootView.findViewById(R.id.text_view_type);


        // The single booking date shared by the picker listener, the initial labels and the submit
        // handler; it starts at the current moment, so today is preselected.
        final Calendar calenderBooking = Calendar.getInstance();
        // The three formats serve the short field text ("dd MMM"), the request date sent to the
        // server ("yyyy-MM-dd") and the summary label ("dd MMM yyyy").
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
        final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd MMM yyyy");
        Button submitButton = (Button) rootView.findViewById(R.id.submit_button);

        final DatePickerDialog.OnDateSetListener dateBooking = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only year, month and day are changed; the time of day left in the calendar is
                // never sent, because submit formats just the date part and appends the slot hour.
                calenderBooking.set(Calendar.YEAR,year);
                calenderBooking.set(Calendar.MONTH,month);
                calenderBooking.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                editTextDate.setText(dateFormat.format(calenderBooking.getTime()));
                dateTextView.setText(dateFormat3.format(calenderBooking.getTime()));
            }
        };
        // The date field is edited only through the picker, so the soft keyboard is kept from
        // opening; older API levels lack setShowSoftInputOnFocus and hide the keyboard through
        // InputMethodManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editTextDate.setShowSoftInputOnFocus(false);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
        editTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date currently held in calenderBooking, so reopening it
                // shows the last choice.
                new DatePickerDialog(getContext(), dateBooking, calenderBooking.get(Calendar.YEAR) , calenderBooking.get(Calendar.MONTH),
                        calenderBooking.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Fills both labels once with the starting date, since the listener only runs after the
        // user picks a date.
        editTextDate.setText(dateFormat.format(calenderBooking.getTime()));
        dateTextView.setText(dateFormat3.format(calenderBooking.getTime()));

        //spinner injection
        Spinner spinnerTime=(Spinner) rootView.findViewById(R.id.spinnerTime);
        // Slot labels in the form the submit handler parses: the hour before ':' and an AM or PM
        // suffix.
        final String[] timeString={"8:00 AM","10:00 AM","12:00 PM","2:00 PM","4:00 PM","6:00 PM"};
        final List<String> timeList= new ArrayList<>(Arrays.asList(timeString));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(),R.layout.fragment_d_list,R.id.fragemntd_list_container, timeList);
        spinnerTime.setAdapter(spinnerArrayAdapter);
        spinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexing timeString by position works because the adapter's list is a copy of
                // this array in the same order.
                texViewTime.setText(timeString[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final Spinner spinnerType = (Spinner) rootView.findViewById(R.id.spinnerType);
        final List<ModelService> modelServices= new ArrayList<>();
        // Cursor columns are read by position as id, type and slot, so the query behind
        // getAllServiceData must keep that column order.
        while(data.moveToNext()){
            String id = data.getString(0);
            String type = data.getString(1);
            String slot = data.getString(2);
            ModelService temp = new ModelService(id,type,slot);
            modelServices.add(temp);
        }
        data.close();
        // Service names keep cursor order, so spinner position i matches modelServices entry i.
        String[] service = new String[modelServices.size()];
        for(int i=0; i <modelServices.size() && i<service.length ;i++){
            service[i]=modelServices.get(i).type;
        }
        final List<String> typeList = new ArrayList<String>(Arrays.asList(service));
        ArrayAdapter<String> spinnerTypeAdapter = new ArrayAdapter<String>(getActivity(),R.layout.fragment_d_list,R.id.fragemntd_list_container, typeList);
        spinnerType.setAdapter(spinnerTypeAdapter);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The summary label holds the selected type name; submit later maps that text back
                // to an id.
                textViewType.setText(typeList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                builder.setMessage("Confirm booking?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        //get new booking time
                        String tempTime =texViewTime.getText().toString();
                        int iTime;
                        // Converts the label to a 24-hour hour: "2:00 PM" splits to "2" and
                        // becomes 14, "12:00 PM" stays 12, and "8:00 AM" stays 8.
                        if(tempTime.contains("PM")){
                            if(tempTime.contains("12")){
                                String[] temp = tempTime.split(":");
                                iTime=Integer.parseInt(temp[0]);
                            }
                            else{
                                String[] temp = tempTime.split(":");
                                iTime=Integer.parseInt(temp[0])+12;
                            }
                        }
                        else{
                            String[] temp = tempTime.split(":");
                            iTime=Integer.parseInt(temp[0]);
                        }
                        String concludeTime;
                        // Pads one-digit hours so the time is always two digits: 8 becomes "08:00"
                        // and 14 becomes "14:00".
                        if(iTime >= 10) {
                            concludeTime=iTime+":00";
                        }
                        else{
                            concludeTime="0"+iTime+":00";
                        }

                        // Produces a string such as "yyyy-MM-dd 14:00" from the picked date and
                        // the converted slot hour.
                        String JsonDate = dateFormat2.format(calenderBooking.getTime()) +" "+concludeTime;
                        //id service find
                        String serviceID = null;
                        // Finds the id of the first service whose type equals the label text;
                        // serviceID stays null if no entry matches.
                        for(int i =0; i < modelServices.size() ; i++){
                            if(textViewType.getText().toString().equals(modelServices.get(i).type)){
                                serviceID=modelServices.get(i).id;
                                break;
                            }
                        }

                        // The parameter order (date, then service id) is the order doInBackground
                        // reads as params[0] and params[1].
                        new DFragment.BookingTask().execute(JsonDate,serviceID);

                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        return rootView;
    }


    /**
     * Sends one booking request off the main thread and reports the outcome on this fragment's
     * activity.
     */
    public class BookingTask extends AsyncTask<String,Void,String[]>{

        /**
         * The progress dialog is built when the task object is created, which happens on the main
         * thread inside the confirm click.
         */
        ProgressDialog pgloading = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pgloading.setMessage("Loading ...");
            pgloading.show();
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Slot 0 holds the status and slot 1 the message; onPostExecute depends on this
            // layout.
            String overallMsg[]= new String[2];

            try{
                URL urlB = new URL("http://203.0.113.10/bubble/reservation/add");
                HttpURLConnection urlConnectionB= (HttpURLConnection) urlB.openConnection();
                urlConnectionB.setRequestMethod("POST");
                urlConnectionB.setConnectTimeout(15000);
                urlConnectionB.setReadTimeout(15000);
                urlConnectionB.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                urlConnectionB.setRequestProperty("Accept","application/json");
                urlConnectionB.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("date",params[0]);
                jsonParam.put("service_id",params[1]);
                // The request body is {"data":{"date":…,"service_id":…,"user_id":…}}.
                jsonParam.put("user_id",userLocalStore.retrieveUserLoginDetails().id);

                JSONObject jData = new JSONObject();
                jData.put("data",jsonParam);

                OutputStreamWriter wrR = new OutputStreamWriter(urlConnectionB.getOutputStream());

                wrR.write(jData.toString());
                wrR.flush();
                wrR.close();

                BufferedReader bufferedReaderR = new BufferedReader(new InputStreamReader(urlConnectionB.getInputStream(), "utf-8"));
                // Only the first line of the reply is read, so the server's JSON must fit on one
                // line.
                String result = bufferedReaderR.readLine();
                bufferedReaderR.close();
                urlConnectionB.disconnect();
                JSONObject jResult = new JSONObject(result);

                overallMsg[0]= jResult.getString("status");
                overallMsg[1]= jResult.getString("msg");

            }catch (IOException | JSONException e) {
                // On any network or parse failure the status becomes "error" and the message null,
                // which makes onPostExecute show the status text.
                Log.e("asyn",e.toString());
                overallMsg[0]= "error";
                overallMsg[1]=null;
            }
            return overallMsg;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            // The dialog is dismissed before the activity check, so it is closed even when the
            // screen has gone.
            pgloading.dismiss();
            // The screen was left while the request ran: nothing is left to show the answer on.
            if (getActivity() == null) return;

            LinearLayout linearLayout = (LinearLayout)getActivity().findViewById(R.id.fragmentd_container);
            // The server message takes priority; the raw status is shown only when there is no
            // message.
            if(s[1] != null){
                ZGlobal.showSnackBar(getContext(),linearLayout,s[1]);
            }

            else {
                ZGlobal.showSnackBar(getContext(),linearLayout,s[0]);
            }

            // Matches "success" in any letter case, then opens the booking history.
            if(s[0].equalsIgnoreCase("success")) {
                //go to history
                Intent i = new Intent(getActivity(), HistoryActivity.class);
                startActivity(i);
            }
        }
    }
}
