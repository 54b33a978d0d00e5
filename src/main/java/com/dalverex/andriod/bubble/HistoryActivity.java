/*
 * Shows the logged-in user's bookings in a swipeable list and lets the user cancel future ones. On
 * creation RetrieveBooking fetches the user's reservations and appends them to the shared data
 * list, which the adapter also displays. Swiping a row that is not yet past reveals a delete area;
 * confirming starts CancelBooking with the booking id and row position. On success the adapter
 * removes that position. After loading and after a cancel, the empty-list text is shown or cleared
 * to match the list size.
 */
package com.dalverex.andriod.bubble;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {

    RecyclerView historyList;


    UserLocalStore userLocalStore;

    /**
     * One list instance shared by the activity, the adapter and both tasks; it is changed only in
     * onPostExecute methods, on the main thread.
     */
    List<ModelBooking> data= new ArrayList<>();
    newAdapter adapter;
    TextView noHistoryText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        userLocalStore = new UserLocalStore(getApplicationContext());

        //toolbar
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("My Booking");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // On API level 23 and up, the back arrow is recoloured to the primary dark colour
                // before it is set as the up indicator.
                Drawable upArrow = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_material);
                upArrow.setColorFilter(ContextCompat.getColor(this,R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }

         noHistoryText = (TextView)findViewById(R.id.activity_history_notext);
         // Starting the fetch before the adapter is assigned works because onPostExecute runs
         // later on the main thread, after onCreate has returned.
         new RetrieveBooking().execute();

        //history view
        historyList = (RecyclerView) findViewById(R.id.historyList_container);
        adapter = new newAdapter(this,data);
        historyList.setAdapter(adapter);
        historyList.setLayoutManager(new LinearLayoutManager(this) );

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            // The toolbar's up arrow simply closes this activity.
            case android.R.id.home:
                finish();
                result=true;
                break;
            default:
                result= super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * Binds ModelBooking rows to swipeable views; it holds a reference to the activity's list
     * rather than a copy.
     */
    public class newAdapter extends RecyclerSwipeAdapter<newAdapter.MyViewHolder>{
        /**
         * The empty default is replaced by the constructor's list.
         */
        List<ModelBooking> data = Collections.emptyList();
        LayoutInflater inflater;
        Context context;

        newAdapter(Context context, List<ModelBooking> data){
            inflater = LayoutInflater.from(context);
            this.context=context;
            this.data=data;


        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_history_layout,parent,false);
            MyViewHolder holder = new MyViewHolder(view,viewType);

            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            ModelBooking current = data.get(position);


            java.util.Calendar currentTime =GregorianCalendar.getInstance();
           // The first two characters of the time are read as a 24-hour hour: "14" shows "2:00
           // PM", "12" shows "12:00 PM", and "00" shows "12:00 AM".
           int temp = Integer.parseInt(current.time.substring(0,2));
            if(temp>=12){
                holder.time.setText((temp>12 ? temp-12 : temp)+":00 PM");
            }
            else{
                holder.time.setText((temp == 0 ? 12 : temp)+":00 AM");
            }
            holder.type.setText(ZGlobal.capitalizeEachWord(current.type));
            holder.date.setText(current.dateFormat.format(current.bookingDate.getTime()));
            holder.day.setText(current.day);

            // Alternates two row colours by position.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.blue_tone_heavy));
            }
            else{
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.blue_tone_light));
            }


            // Rows whose booking time has passed cannot be swiped, so their delete area cannot be
            // reached.
            if(currentTime.after(current.bookingDate)){
                holder.container.setSwipeEnabled(false);
            }
            else{
                // A recycled row may have shown a past booking.
                holder.container.setSwipeEnabled(true);
            }

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setMessage("Are you sure to cancel booking?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the position captured when this row was bound, and passes it as
                            // a string so CancelBooking can hand it back to removeItem.
                            ModelBooking deleted = data.get(position);
                            new CancelBooking().execute(deleted.id,String.format("%d", position));
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same swipe layout id, whatever the position.
            return R.id.swipe_layout;
        }

        /**
         * Because it removes from the shared list, the activity's data and the size checks in the
         * tasks see the change at once.
         */
        void removeItem(int position){
            data.remove(position);
            notifyDataSetChanged();
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            TextView day;
            TextView type;
            TextView date;
            TextView time;
            LinearLayout delete;
            SwipeLayout container;

            MyViewHolder(View ItemView,int viewType){
                super(ItemView);
                day = (TextView)ItemView.findViewById(R.id.history_Day);
                type =(TextView) ItemView.findViewById(R.id.history_type);
                date =(TextView)ItemView.findViewById(R.id.history_date);
                time =(TextView)ItemView.findViewById(R.id.history_time);
                delete = (LinearLayout) ItemView.findViewById(R.id.delete_layout);
                // viewType is passed through, but the lookup always returns R.id.swipe_layout.
                container = (SwipeLayout) ItemView.findViewById(getSwipeLayoutResourceId(viewType));

            }
        }
    }



    /**
     * Loads the user's bookings in the background and publishes them into the shared list once, on
     * the main thread.
     */
    public class RetrieveBooking extends AsyncTask<String,Void,Void>{


        ProgressDialog pdLoading =new ProgressDialog(HistoryActivity.this);
        // Filled in the background and handed to the shown list on the main thread.
        List<ModelBooking> loaded = new ArrayList<>();
        /**
         * Set when the request or parsing throws; onPostExecute then shows an error instead of the
         * empty-list text.
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Loading");
            pdLoading.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            try{
                // The user id is appended to the path, so the request carries no body.
                URL urlC=new URL("http://203.0.113.10/bubble/reservation/"+userLocalStore.retrieveUserLoginDetails().id);
                HttpURLConnection urlConnectionR= (HttpURLConnection) urlC.openConnection();
                urlConnectionR.setRequestMethod("GET");
                urlConnectionR.setConnectTimeout(15000);
                urlConnectionR.setReadTimeout(15000);
                urlConnectionR.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                urlConnectionR.setRequestProperty("Accept","application/json");


                BufferedReader reader= new BufferedReader(new InputStreamReader(urlConnectionR.getInputStream(), "utf-8"));
                // Only the first line of the reply is read; the whole JSON array must be on it.
                String result= reader.readLine();
                reader.close();
                urlConnectionR.disconnect();
                JSONArray jResults = new JSONArray(result);

                // Each array element must have "id", "date" and "type" strings; a missing key
                // throws JSONException and stops the loop with failed set.
                for(int i=0; i<jResults.length();i++){
                    JSONObject jResult = jResults.getJSONObject(i);
                    String id = jResult.getString("id");
                    String date = jResult.getString("date");
                    String type = jResult.getString("type");
                    ModelBooking tem = new ModelBooking(id,date,type);
                    loaded.add(tem);
                }

            }catch (IOException | JSONException e) {
                Log.e("asyn",e.toString());
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Appends whatever was parsed, which includes rows read before a failure, then redraws
            // the list.
            data.addAll(loaded);
            adapter.notifyDataSetChanged();
            pdLoading.dismiss();
            // Error takes priority over the empty case, so a failed fetch shows the error snackbar
            // and not "No booking yet.".
            if(failed){
                ZGlobal.showSnackBar(getApplicationContext(),findViewById(R.id.history_container),"error");
            }
            else if(data.size() <=0){
                noHistoryText.setText("No booking yet.");
                noHistoryText.bringToFront();
            }
            else{
                noHistoryText.setText("");
            }
        }
    }

    /**
     * Sends a delete for one booking id and, on success, removes that row from the list.
     */
    public class CancelBooking extends AsyncTask<String,Void,String[]>{

        ProgressDialog pdLoading =new ProgressDialog(HistoryActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Loading...");
            pdLoading.show();
        }

        @Override
        protected String[] doInBackground(String... params) {

            try{
                URL urlD= new URL("http://203.0.113.10/bubble/reservation/delete");
                HttpURLConnection urlConnectionD= (HttpURLConnection) urlD.openConnection();
                urlConnectionD.setRequestMethod("POST");
                urlConnectionD.setConnectTimeout(15000);
                urlConnectionD.setReadTimeout(15000);
                urlConnectionD.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                urlConnectionD.setRequestProperty("Accept","application/json");
                urlConnectionD.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                // The request body is {"data":{"id":…}}.
                jsonParam.put("id",params[0]);

                JSONObject jData = new JSONObject();
                jData.put("data",jsonParam);

                OutputStreamWriter wrR = new OutputStreamWriter(urlConnectionD.getOutputStream());

                wrR.write(jData.toString());
                wrR.flush();
                wrR.close();

                BufferedReader bufferedReaderR = new BufferedReader(new InputStreamReader(urlConnectionD.getInputStream(), "utf-8"));
                String result = bufferedReaderR.readLine();
                bufferedReaderR.close();
                urlConnectionD.disconnect();
                JSONObject jResult = new JSONObject(result);

                String status = jResult.getString("status");
                String msg =jResult.getString("msg");
                // The third slot carries the row position back to onPostExecute; only this success
                // path includes it.
                return new String[]{status,msg,params[1]};

            }catch (IOException | JSONException e) {
                Log.e("asyn",e.toString());
            }
            // onPostExecute reads the status and message slots
            return new String[]{"error", null};
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
           pdLoading.dismiss();
            RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.history_container);
            // Unlike the booking screen, the status must equal "success" exactly, with matching
            // case.
            if(strings[0].equals("success")){
                ZGlobal.showSnackBar(getApplicationContext(),relativeLayout,strings[1]);
                // Removes the row by the position taken at bind time, parsed back from the string
                // slot.
                adapter.removeItem(Integer.parseInt(strings[2]));
            }
            else if(strings[1]!= null){
                ZGlobal.showSnackBar(getApplicationContext(),relativeLayout,strings[1]);
            }
            else{
                ZGlobal.showSnackBar(getApplicationContext(),relativeLayout,strings[0]);
            }

            // Rechecks the list after a cancel so that removing the last booking shows the
            // empty-list text.
            if(data.size() <=0){
                noHistoryText.setText("No booking yet.");
                noHistoryText.bringToFront();
            }
            else{
                noHistoryText.setText("");
            }

        }
    }
}
