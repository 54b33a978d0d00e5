/*
 * Shows the signed-in user's email, a QR code image, and their package with its expiry date, and
 * lets them log out or claim a five-character token. On create, the stored login details supply
 * the email text and the QR image URL. userDetail then fetches the package and expiry from the
 * server, caches the package in UserLocalStore and fills the two text views. The token menu item
 * opens a dialog whose confirm button starts ClaimToken, which posts the token with the user id
 * and, on success, updates both the stored package and the package view. Both tasks share the
 * activity's views, the store and the progress dialog field.
 */
package com.dalverex.andriod.bubble;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Backed by shared preferences; both tasks read the user id from it and write the package back
     * into it.
     */
    UserLocalStore userLocalStore;
    /**
     * Created anew by each ClaimToken run in onPreExecute and dismissed in its onPostExecute;
     * userDetail shows no progress dialog.
     */
    ProgressDialog pdLoading;
    /**
     * Anchor view for every snackbar this screen shows.
     */
    RelativeLayout relativeLayout;
    TextView packageTextView, expireTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        userLocalStore = new UserLocalStore(getApplicationContext());
        relativeLayout = (RelativeLayout) findViewById(R.id.profile_container);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("Profile");
        }
        // set email
        TextView email = (TextView) findViewById(R.id.profile_email);
        email.setText(userLocalStore.retrieveUserLoginDetails().email);
        //set qr code
        ImageView qrCode = (ImageView) findViewById(R.id.qrImage);
        // Picasso loads the QR image for the stored user id off the UI thread, scales it to 100 by
        // 100 pixels, shows the load drawable while waiting and shows the error drawable if the
        // request fails.
        Picasso.with(this)
                .load("http://203.0.113.10/bubble/user/qrcode/" + userLocalStore.retrieveUserLoginDetails().id)
                .resize(100, 100)
                .placeholder(R.drawable.load)
                .error(R.drawable.erroimg)
                .into(qrCode);
        // These lookups must come before the task below is started, because its onPostExecute
        // writes to both views.
        packageTextView = (TextView) findViewById(R.id.profile_package);
        expireTextView = (TextView) findViewById(R.id.profile_expiredate);
        new userDetail().execute();

        Button logout = (Button) findViewById(R.id.button_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder clearBuilder = new AlertDialog.Builder(v.getContext());
                clearBuilder.setMessage("Are you sure you going to lougout ?");
                clearBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears every stored preference, including the first-launch flag,
                                // before returning to login.
                                userLocalStore.clearUserLoginDetails();
                                dialog.dismiss();
                                // Go back to login activity
                                Intent loginIntent = new Intent(ProfileActivity.this, LoginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                                // LoginActivity in the task, and finish() closes this screen so
                                // Back does not return to the profile.
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(loginIntent);
                                finish();
                            }
                        });
                clearBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                });
                // Create the alert dialog
                AlertDialog dialog = clearBuilder.create();
                // show it
                dialog.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cartype, menu);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            // find item in the menu and change color
            MenuItem item = menu.findItem(R.id.add_token);
            Drawable tokenIcon = item.getIcon();
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // uses of the same icon resource.
            tokenIcon.mutate().setColorFilter(ContextCompat.getColor(ProfileActivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
            item.setIcon(tokenIcon);

            // Only on API 23 and later is the up arrow replaced with a tinted copy; older versions
            // keep the default arrow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
                upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and returns true. add_token shows the dialog and then
        // continues into the default branch, so its result comes from the superclass. Other items
        // go straight to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            case R.id.add_token:
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_package);
                // Set dialog width and height
                DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
                // The dialog takes 90% of the screen width; for example, a 1080-pixel-wide screen
                // gives a 972-pixel dialog, and the height follows the content.
                int dialogWidth = (int)(metrics.widthPixels*0.90);
                int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setLayout(dialogWidth, dialogHeight);
                final EditText packageCode = (EditText) dialog.findViewById(R.id.package_code);
                Button confirm = (Button) dialog.findViewById(R.id.button_packagecode_confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tempPCode = packageCode.getText().toString().trim();
                        // A code is accepted only when its trimmed length is exactly 5; for
                        // example, " ab12c " becomes "AB12C" and is sent, while "ab12" shows the
                        // snackbar instead.
                        if (!tempPCode.equals("") && tempPCode.length() == 5) {
                            new ClaimToken().execute(tempPCode.toUpperCase());
                        } else {
                            ZGlobal.showSnackBar(getApplicationContext(), relativeLayout, "Please enter valid token.");
                        }
                        // The dialog closes whether or not a claim was started.
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // falls through to the default handling

            default:
                return  super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Claims a token: it shows a progress dialog on the UI thread, posts the claim in the
     * background, then reports the outcome in a snackbar.
     */
    public class ClaimToken extends AsyncTask<String,Void, String[]>{

        /**
         * Index 0 holds the status or "error", index 1 the server message, and index 2 the new
         * package, which is set only on success.
         */
        String[] overallMsg = new String[3];
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading = new ProgressDialog(ProfileActivity.this);
            pdLoading.setMessage("Loading... ");
            pdLoading.show();
        }

        @Override
        protected String[] doInBackground(String... params) {
            try
            {
                URL urlR = new URL(getResources().getString(R.string.post_profile_claim_token));
                HttpURLConnection urlConnectionR = (HttpURLConnection) urlR.openConnection();
                urlConnectionR.setRequestMethod("POST");
                // time out
                urlConnectionR.setConnectTimeout(15000);
                urlConnectionR.setReadTimeout(15000);
                urlConnectionR.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                urlConnectionR.setRequestProperty("Accept", "application/json");
                urlConnectionR.setDoOutput(true);
                JSONObject jsonParam = new JSONObject();
                // The request body has the form {"data": {"token": ..., "user_id": ...}}.
                jsonParam.put("token", params[0]);
                jsonParam.put("user_id", userLocalStore.retrieveUserLoginDetails().id);
                JSONObject jData = new JSONObject();
                jData.put("data", jsonParam);
                OutputStreamWriter wrR = new OutputStreamWriter(urlConnectionR.getOutputStream());
                wrR.write(jData.toString());
                wrR.flush();
                wrR.close();

                // Read response
                BufferedReader bufferedReaderR = new BufferedReader(new InputStreamReader(urlConnectionR.getInputStream(), "utf-8"));

                // Only the first line of the response is read, so the JSON reply must arrive on a
                // single line.
                String result = bufferedReaderR.readLine();
                bufferedReaderR.close();
                urlConnectionR.disconnect();
                JSONObject jResult = new JSONObject(result);
                String status = jResult.getString("status");
                // Both status and package are required. If either is missing, a JSONException
                // reaches the catch before index 0 is filled, so index 0 becomes "error".
                String userPackage = jResult.getString("package");
                overallMsg[0] = status;
                // Only on "success" is the package cached locally and returned for display.
                if (status.equals("success")) {
                    userLocalStore.updatePackage(userPackage);
                    overallMsg[2] = userPackage;
                }
                // The message is read last. If msg is missing, index 1 stays null and the catch
                // overwrites the status in index 0 with "error".
                String msg = jResult.getString("msg");
                overallMsg[1] = msg;
            }

            catch (IOException |JSONException e) {
                Log.e("asyn",e.toString());
                overallMsg[0] = "error";
            }
            return overallMsg;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            pdLoading.dismiss();
            // A non-null message means the response parsed fully: the message is shown, and on
            // success the package view is updated. Otherwise index 0 is shown, for example "error"
            // after a timeout.
            if(s[1]!=null) {
                ZGlobal.showSnackBar(getApplicationContext(), relativeLayout, s[1]);
                if (s[0].equalsIgnoreCase("success")) {
                    packageTextView.setText(s[2]);
                } else {
                    pdLoading.dismiss();
                }
            }
            else
            {
                pdLoading.dismiss();
                ZGlobal.showSnackBar(getApplicationContext(),relativeLayout,s[0]);
            }
        }
    }

    /**
     * Fetches the user's record by id. The response is a JSON array whose first object supplies
     * the package and the expiry date.
     */
    public class userDetail extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            String[] finalResutl;
            try
            {
                // url setup
                URL url = new URL("http://203.0.113.10/bubble/user/"+ userLocalStore.retrieveUserLoginDetails().id);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // time out
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.connect();

                // Read response
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                String result = bufferedReader.readLine();
                bufferedReader.close();
                urlConnection.disconnect();
                JSONArray jsonArray = new JSONArray(result);
                // getJSONObject(0) throws a JSONException on an empty array, which the catch turns
                // into the error result.
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                String userpackage = jsonObject.getString("package");
                String expiredOn = jsonObject.getString("expired_on");
                // The fetched package overwrites the cached one, so the local store is refreshed
                // from the server each time the profile opens.
                userLocalStore.updatePackage(userpackage);
                finalResutl = new String[]{
                        userpackage,
                        expiredOn
                };
            }
            catch (IOException |JSONException e) {
                Log.e("asyn",e.toString());
                // A one-element array marks failure, and onPostExecute checks index 0 before it
                // reads index 1.
                finalResutl = new String[]{"error"};
            }
            return finalResutl;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // On error both views are left unchanged and nothing is shown to the user.
            if (!result[0].equals("error")) {
                packageTextView.setText(result[0]);
                expireTextView.setText("Expire on : " + result[1]);
            }
        }
    }
}
