/*
 * Shows the signed-in user's registered cars in a list and lets the user add or remove cars
 * through a remote JSON service. On creation, a background task fetches the user's cars and then,
 * on the main thread, appends them to the list that the adapter displays. The add-car menu item
 * opens a form dialog, and its confirm button starts a register task. Each row's delete control
 * asks for confirmation before it starts a delete task. Both tasks change that same list through
 * the adapter when the server reports success, and every task shows a progress dialog while it
 * runs, then a snackbar message, and then updates the empty-list text.
 */
package com.dalverex.andriod.bubble;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarTypeActivity extends AppCompatActivity {
    TextView noCarText;
    RelativeLayout relativeLayout;
    RecyclerView carList;
    newAdapter adapter;
    /**
     * The one backing list for the screen: the adapter keeps this same reference, so
     * adapter.addItem and removeItem change it, and globaldata.size() always matches the rows
     * shown.
     */
    List<ModelCar> globaldata = new ArrayList<>();
    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartype);
        userLocalStore = new UserLocalStore(getApplicationContext());
        noCarText = (TextView) findViewById(R.id.activity_cartype_notext);

        // Started before the adapter and layout fields are assigned below; this works because
        // onPostExecute is posted to the main thread and cannot run until onCreate has returned.
        new RetrieveMyCarTask().execute();
        relativeLayout = (RelativeLayout)findViewById(R.id.activity_cartype_layout);
        carList = (RecyclerView) findViewById(R.id. cartype_list);

        // The adapter receives globaldata itself, not a copy, which is why the tasks can read
        // globaldata and change it through the adapter interchangeably.
        adapter = new newAdapter(this, globaldata);
        carList.setAdapter(adapter);
        carList.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addcar, menu);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("My Cars");

            MenuItem addCarItem = menu.findItem(R.id.addcar_button);
            Drawable newIcon = addCarItem.getIcon();
            // mutate() gives this icon its own drawable state, so the tint is not shared with
            // other places that load the same icon resource.
            newIcon.mutate().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
            addCarItem.setIcon(newIcon);

            // The back arrow is tinted only on API 23 and above; on older versions the default up
            // indicator stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
                upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two items handled here; any other item is passed to the superclass in
        // the default branch.
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.addcar_button:
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_addcar);
                final EditText carplate = (EditText) dialog.findViewById(R.id.addcar_carplate);
                final EditText model = (EditText) dialog.findViewById(R.id.addcar_model);

                DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
                int width = displaymetrics.widthPixels;
                // The dialog is 90% of the screen width, cast down to whole pixels; for example,
                // 1080 px gives 972 px.
                dialog.getWindow().setLayout((int) (width * 0.90),
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                Button clickToRequest = (Button) dialog.findViewById(R.id.button_popup_confirm);
                clickToRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If either field is empty, only the snackbar appears and the dialog stays
                        // open so the user can finish the form.
                        if(carplate.getText().toString().equals("")||model.getText().toString().equals(""))
                            ZGlobal.showSnackBar(getApplicationContext(),relativeLayout,"All fields are required");
                        else{
                            // "\\W+" removes every run of characters other than letters, digits
                            // and underscore, so "ab-12 c" becomes "ab12c", and it is sent
                            // upper-cased as "AB12C"; the argument order (plate, model) is what
                            // doInBackground reads as params[0] and params[1].
                            String carplateTemp = carplate.getText().toString().replaceAll("\\W+", "");
                            new RegisterCar().execute(carplateTemp.toUpperCase(),model.getText().toString());
                            // The dialog closes at once; the outcome is reported later by
                            // RegisterCar's snackbar.
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                break;

            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    /**
     * Sends a new plate and model for the current user and returns [status, message]; on success
     * the server's insert id becomes the new car's id.
     */
    public class RegisterCar extends AsyncTask<String, Void, String[]> {
        ProgressDialog pdLoading = new ProgressDialog(CarTypeActivity.this);
        /**
         * Stays an empty ModelCar unless the server reports success, and is handed to the adapter
         * only in that case.
         */
        ModelCar temp= new ModelCar();
        /**
         * Slot 0 holds the server status or "error", and slot 1 holds the server message; slot 1
         * is still null when the request or parsing failed before "msg" was read.
         */
        String[] overallMsg = new String[2];

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Loading... ");
            pdLoading.show();
        }

        @Override
        protected String[] doInBackground(String... params) {
            try {
                URL urlR = new URL("http://203.0.113.10/bubble/car/add");

                HttpURLConnection urlConnectionR = (HttpURLConnection) urlR.openConnection();

                urlConnectionR.setRequestMethod("POST");
                urlConnectionR.setConnectTimeout(15000); //set timeout to 15 seconds
                urlConnectionR.setReadTimeout(15000);
                urlConnectionR.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                urlConnectionR.setRequestProperty("Accept","application/json");
                urlConnectionR.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("plate", params[0]);
                jsonParam.put("model", params[1]);
                // The owner id comes from the locally stored login details.
                jsonParam.put("user_id", userLocalStore.retrieveUserLoginDetails().id);

                // The request body is wrapped as {"data": {plate, model, user_id}}.
                JSONObject jData = new JSONObject();
                jData.put("data", jsonParam);

                OutputStreamWriter wrR = new OutputStreamWriter(urlConnectionR.getOutputStream());
                wrR.write(jData.toString());
                wrR.flush();
                wrR.close();

                BufferedReader bufferedReaderR = new BufferedReader(new InputStreamReader(urlConnectionR.getInputStream(), "utf-8"));
                // Only the first line of the response is read, so the whole JSON reply must arrive
                // on one line.
                String result = bufferedReaderR.readLine();
                bufferedReaderR.close();
                urlConnectionR.disconnect();
                JSONObject jResult = new JSONObject(result);

                String status = jResult.getString("status");
                overallMsg[0] = status;

                // Only the exact status "success" builds the car to add, using the id returned as
                // "insert_id".
                if(status.equals("success")){
                    String inser_id = jResult.getString("insert_id");
                    temp = new ModelCar(params[0],params[1],inser_id);
                }

                // "msg" is read for every status; if it is missing, the catch overwrites slot 0
                // with "error" and slot 1 stays null.
                String msg = jResult.getString("msg");
                overallMsg[1] = msg;

            } catch (IOException | JSONException e) {
                Log.e("asyn", e.toString());
                overallMsg[0] = "error";
            }
            return overallMsg;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            pdLoading.dismiss();
            // A null message means the call failed before "msg" was read, so the status text
            // itself ("error") is shown instead.
            if(s[1]!=null) {
                if(s[0].equalsIgnoreCase("success")) {
                    adapter.addItem(temp);
                }
                ZGlobal.showSnackBar(getApplicationContext(),relativeLayout,s[1]);
            }
            else
                ZGlobal.showSnackBar(getApplicationContext(),relativeLayout, s[0]);
            // Runs after every outcome, so the empty-list text matches the list whether or not a
            // car was added.
            if(globaldata.size() <=0){
                noCarText.setText("No car is register yet.");
                noCarText.bringToFront();
            }else{
                noCarText.setText("");
            }
        }
    }

    /**
     * Loads the current user's cars; doInBackground returns null on success or "error" on failure,
     * and onPostExecute treats any non-null result as a message to show.
     */
    public class RetrieveMyCarTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdLoading = new ProgressDialog(CarTypeActivity.this);
        // Filled in the background and handed to the shown list on the main thread.
        List<ModelCar> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Loading... ");
            pdLoading.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Any cars parsed before a failure are still appended, and the whole list is redrawn
            // because the insert positions are not tracked.
            globaldata.addAll(loaded);
            adapter.notifyDataSetChanged();
            pdLoading.dismiss();
            // On error, only the snackbar is shown and the empty-list text is not changed.
            if(s != null){
                ZGlobal.showSnackBar(getApplicationContext(),relativeLayout,s);
            }else if(globaldata.size() <=0){
                noCarText.setText("No car is register yet.");
                noCarText.bringToFront();
            }else{
                noCarText.setText("");
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The user id is appended as the last path segment of the GET request.
                URL urlC = new URL("http://203.0.113.10/bubble/car/"+userLocalStore.retrieveUserLoginDetails().id);
                HttpURLConnection urlConnectionC = (HttpURLConnection) urlC.openConnection();
                urlConnectionC.setRequestMethod("GET");
                //set timeout to 15 seconds
                urlConnectionC.setConnectTimeout(15000);
                urlConnectionC.setReadTimeout(15000);
                urlConnectionC.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                urlConnectionC.setRequestProperty("Accept","application/json");

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnectionC.getInputStream(), "utf-8"));
                String result = reader.readLine();
                reader.close();
                urlConnectionC.disconnect();
                // The reply is expected to be a JSON array of objects, each with string fields
                // "plate", "model" and "id".
                JSONArray jResults = new JSONArray(result);

                for (int i = 0; i < jResults.length(); i++) {
                    JSONObject jResult = jResults.getJSONObject(i);
                    String plate = jResult.getString("plate");
                    String model = jResult.getString("model");
                    String id = jResult.getString("id");
                    ModelCar temp = new ModelCar(plate,model,id);
                    loaded.add(temp);
                }
            } catch (JSONException | IOException e) {
                Log.d("asyn", e.toString());
                return "error";
            }
            return null;
        }
    }

    /**
     * Deletes one car by id; params[0] is the car id and params[1] is its list position as a
     * decimal string, which is passed through as slot 2 so the row can be removed afterwards.
     */
    public class DeleteMyCar extends AsyncTask<String, Void, String[]> {
        ProgressDialog pdLoading = new ProgressDialog(CarTypeActivity.this);
        /**
         * Slots are [status, message, position]; slots 1 and 2 are filled only when the status is
         * "success".
         */
        String[] overallMsg = new String[3];

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Loading... ");
            pdLoading.show();
        }

        @Override
        protected String[] doInBackground(String... params) {
            try {
                URL urlD = new URL("http://203.0.113.10/bubble/car/delete");
                HttpURLConnection urlConnectionD = (HttpURLConnection) urlD.openConnection();

                //set to POST
                urlConnectionD.setRequestMethod("POST");
                //set timeout to 15 seconds
                urlConnectionD.setConnectTimeout(15000);
                urlConnectionD.setReadTimeout(15000);
                urlConnectionD.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                urlConnectionD.setRequestProperty("Accept","application/json");
                urlConnectionD.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("id", params[0]);

                JSONObject jData = new JSONObject();
                jData.put("data", jsonParam);

                OutputStreamWriter wrD = new OutputStreamWriter(urlConnectionD.getOutputStream());
                wrD.write(jData.toString());
                wrD.flush();
                wrD.close();

                BufferedReader bufferedReaderD = new BufferedReader(new InputStreamReader(urlConnectionD.getInputStream(), "utf-8"));
                String result = bufferedReaderD.readLine();
                bufferedReaderD.close();
                urlConnectionD.disconnect();
                JSONObject jResult = new JSONObject(result);

                String status = jResult.getString("status");
                overallMsg[0] = status;

                // For any other status, slot 1 stays null, so onPostExecute shows the status
                // string itself.
                if(status.equals("success")){
                    String msg = jResult.getString("msg");
                    overallMsg[1] = msg;
                    overallMsg[2] = params[1];
                    return overallMsg;
                }
            } catch (IOException | JSONException e) {
                Log.e("asyn", e.toString());
                overallMsg[0] = "error";
                return overallMsg;
            }
            return overallMsg;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            pdLoading.dismiss();
            if(strings[1]!=null) {
                if(strings[0].equals("success")) {
                    // The position text produced by String.format("%d", …) is parsed back into the
                    // index to remove, so the row removed is the one at that index at the time of
                    // the tap.
                    adapter.removeItem(Integer.parseInt(strings[2]));
                }
                ZGlobal.showSnackBar(getApplicationContext(),relativeLayout,strings[1]);
            }
            else
                ZGlobal.showSnackBar(getApplicationContext(),relativeLayout, strings[0]);
            // The empty-list text is updated again, because removing the last car should show it.
            if(globaldata.size() <=0){
                noCarText.setText("No car is register yet.");
                noCarText.bringToFront();
            }else{
                noCarText.setText("");
            }
        }
    }

    /**
     * Binds each car in the shared list to a numbered row with a delete control, and offers
     * addItem and removeItem so the tasks can change the list and animate the rows.
     */
    public class newAdapter  extends RecyclerView.Adapter<newAdapter.MyViewHolder> {
        LayoutInflater inflater;
        /**
         * This empty default is always replaced by the list passed to the constructor.
         */
        List<ModelCar> data = Collections.emptyList();
        newAdapter(Context context, List<ModelCar> data){
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_cartype_layout, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            ModelCar current = data.get(position);
            // Rows are numbered from 1, so position 0 shows "1"; concatenating with "" turns the
            // int into text for setText.
            holder.txtNum.setText(position+1+"");
            holder.carPlate.setText(current.carPlate);
            holder.carModel.setText(current.carModel);
            // A new listener is attached on each bind and captures the position from that bind,
            // which is why positions must be rebound after inserts and removals.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                    builder.setMessage("Are you sure you want to remove this car detail?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the car from globaldata, which is the same list as this
                            // adapter's data.
                            ModelCar current = globaldata.get(position);
                            // The position travels as a string because the task's parameters are
                            // all Strings; DeleteMyCar parses it back.
                            new DeleteMyCar().execute(current.carID,String.format("%d",position));

                        }

                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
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

        /**
         * Holds one row's views, which are looked up once here so binding does not search the
         * layout again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout delete;
            TextView txtNum ;
            TextView carPlate;
            TextView carModel;

            MyViewHolder(View ItemView) {
                super(ItemView);
                txtNum = (TextView) ItemView.findViewById(R.id.cartype_image);
                carPlate = (TextView) ItemView.findViewById(R.id.history_carplate);
                carModel = (TextView) ItemView.findViewById(R.id.history_model);
                delete = (LinearLayout)ItemView.findViewById(R.id.delete_layout);
            }
        }

        /**
         * Removes the car from the shared list and animates the row out; callers pass an index
         * that must lie within the list.
         */
        void removeItem(int position) {
            data.remove(position);
            notifyItemRemoved(position);
            // Rebinding the rows from the removed index onward renumbers them and refreshes the
            // positions their delete listeners capture; for example, removing index 1 of 4 moves
            // the old rows 2 and 3 to indexes 1 and 2, showing "2" and "3".
            notifyItemRangeChanged(position, getItemCount());
        }

        /**
         * Appends the new car at the end, so the inserted index is the new size minus one; for
         * example, adding to 3 cars inserts at index 3.
         */
        void addItem(ModelCar newData){
            data.add(newData);
            notifyItemInserted(data.size() - 1);
            notifyItemRangeChanged(data.size() - 1, getItemCount());
        }

    }


}
