/*
 * Builds a screen with two buttons, each opening a dialog 90% of the screen wide where the user
 * types an email and password, plus a password confirmation for the second button. Each confirm
 * press starts a new AsyncTask that POSTs the values as JSON under a "data" key and reads a
 * one-line JSON reply. When the reply's status is "success", the returned user's email, id and
 * package are written to the shared userLocalStore and the hosting activity is swapped for
 * MainActivity. Any other outcome shows a toast. Each task shows a progress dialog from
 * onPreExecute until onPostExecute.
 */
package com.dalverex.andriod.bubble;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment{

    View view;
    /**
     * Set in onCreateView and written by both tasks on the background thread. Because of that,
     * onCreateView must have run before any task starts, which the button wiring guarantees.
     */
    UserLocalStore userLocalStore;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change.
     */
    public LoginFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, container, false );
        // Built from the application context rather than the activity.
        userLocalStore = new UserLocalStore(getActivity().getApplicationContext());

        Button clickToLogin = (Button) view.findViewById(R.id.button_login);
        Button clickToSignup = (Button) view.findViewById(R.id.button_signup);

        clickToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a fresh dialog, and nothing here keeps a reference to it.
                Dialog dialog = new Dialog(getContext());
                // requestWindowFeature must come before setContentView, or Android throws because
                // the content has already been added.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_login);
                final EditText email = (EditText) dialog.findViewById(R.id.login_Email);
                final EditText pw = (EditText) dialog.findViewById(R.id.login_pw);
                // On a 1080 px wide screen, (int)(1080 * 0.9) gives 972 px of width. The height
                // follows the dialog's content.
                dialog.getWindow().setLayout((int) (getScreenWidth(getActivity()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                Button clickToRequest = (Button) dialog.findViewById(R.id.button_popup_login);

                clickToRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //get Strings from edit text and remove space;
                        String userEmail = email.getText().toString().trim();
                        // Unlike the email, which is only trimmed at its ends, the password loses
                        // every whitespace character, so "ab c" is sent as "abc".
                        String userPassword = pw.getText().toString().replaceAll("\\s+", "");
                        // A new task is needed on every press because an AsyncTask instance can
                        // run only once. The argument order becomes params[0] (email) and
                        // params[1] (password).
                        new loginTask().execute(userEmail, userPassword);
                    }
                });

                dialog.show();
            }
        });

        clickToSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_registration);
                final EditText email =(EditText)dialog.findViewById(R.id.registration_email);
                final EditText pw =(EditText)dialog.findViewById(R.id.registration_pw);
                final EditText confrimpw = (EditText)dialog.findViewById(R.id.registration_confrimpw);

                dialog.getWindow().setLayout((int)(getScreenWidth(getActivity())*0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                Button clickToRequest = (Button)dialog.findViewById(R.id.button_popup_register);

                clickToRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //get Strings from edit text and remove space;
                        String userEmail = email.getText().toString().trim();
                        String userPassword = pw.getText().toString().replaceAll("\\s+", "");
                        String userConfirmPassword = confrimpw.getText().toString().replaceAll("\\s+", "");

                        // Rejects an empty email, or both password fields empty. If only one field
                        // is empty, for example pw "abc" and confirm "", the check falls through
                        // to the mismatch branch below.
                        if(userEmail.equals("") || (userPassword.equals("") && userConfirmPassword.equals(""))){
                            Toast.makeText(getActivity(),"All fields are required",Toast.LENGTH_LONG).show();
                        }else{
                            if(!userPassword.equals(userConfirmPassword)){
                                Toast.makeText(getActivity(),"Passwords are not match",Toast.LENGTH_LONG).show();
                            }else {
                                // Sends params[0] (email), params[1] (password) and params[2]
                                // (confirmation), which doInBackground sends as em, pwd and cpwd.
                                new RegisterTask().execute(userEmail,userPassword,userConfirmPassword);
                            }
                        }
                    }
                });
                dialog.show();
            }
        });

        return view;
    }

    /**
     * Fills a Point with the default display's size in pixels and returns only the width.
     */
    public static int getScreenWidth(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * Returns "success", the server's "msg" text, or "error" after a network or JSON failure.
     * onPostExecute shows any of the last two as a toast.
     */
    public class RegisterTask extends AsyncTask<String,Void, String> {

        /**
         * Created when the task object is constructed, which happens on the UI thread inside the
         * click handler, using whatever activity the fragment has at that moment.
         */
        ProgressDialog pdLoading = new ProgressDialog(getActivity());


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Loading... ");
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String outcome;

            try{

                URL urlR = new URL("http://203.0.113.10/bubble/user/register");
                HttpURLConnection urlConnectionR = (HttpURLConnection) urlR.openConnection();
                urlConnectionR.setRequestMethod("POST");
                urlConnectionR.setConnectTimeout(15000);
                urlConnectionR.setReadTimeout(15000);
                urlConnectionR.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                urlConnectionR.setRequestProperty("Accept", "application/json");
                // Lets the connection carry a request body, which the POST below writes.
                urlConnectionR.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();

                jsonParam.put("em",params[0]);
                jsonParam.put("pwd", params[1]);
                jsonParam.put("cpwd", params[2]);
                JSONObject jData = new JSONObject();
                // The body ends up as {"data":{"em":..,"pwd":..,"cpwd":..}}.
                jData.put("data",jsonParam);

                OutputStreamWriter wrR = new OutputStreamWriter(urlConnectionR.getOutputStream());
                wrR.write(jData.toString());
                wrR.flush();
                // Closing the writer finishes the body before the response is read.
                wrR.close();

                // getInputStream throws IOException for HTTP error statuses, which the catch turns
                // into "error".
                BufferedReader bufferedReaderR = new BufferedReader(new InputStreamReader(urlConnectionR.getInputStream(),"utf-8"));
                // Only the first line is read, so the server must send the whole JSON object on
                // one line.
                String result = bufferedReaderR.readLine();
                bufferedReaderR.close();
                urlConnectionR.disconnect();

                JSONObject jResult = new JSONObject(result);

                // getString throws JSONException when "status" is missing, which also leads to
                // "error".
                outcome = jResult.getString("status");
                if(outcome.equals("success")){

                    JSONObject jUser = jResult.getJSONObject("user");
                    String email = jUser.getString("em");
                    String id = jUser.getString("id");
                    String userPackage = jUser.getString("package");
                    // Any casing of "none", such as "NONE", is stored as the display text "No
                    // package".
                    if (userPackage.equalsIgnoreCase("none")) userPackage = "No package";

                    // Runs before onPostExecute, so the user details are stored by the time
                    // MainActivity is started.
                    userLocalStore.storeUserDetails(email, id, userPackage);

                } else {

                    // For a non-success status the server's "msg" becomes the toast text.
                    outcome = jResult.getString("msg");
                }

            } catch(IOException | JSONException e){

                Log.e("LoginFragment", e.toString());
                outcome = "error";
            }

            return outcome;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before the activity check, so the progress dialog closes even if the
            // fragment was detached meanwhile.
            pdLoading.dismiss();
            // The screen was left while the request ran: nothing is left to show the answer on.
            if (getActivity() == null) return;

            if(result.equals("success")){
                Intent i = new Intent(getActivity(),MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
                // removed instead of a second copy being stacked.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // Finishing the host keeps the back button from returning to this screen.
                getActivity().finish();

            }else{
                Toast.makeText(getActivity(), result,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does the same request as RegisterTask but with only email and password. It never reads
     * "msg", so every failure, including a network error, gets the same fixed toast.
     */
    public class loginTask extends AsyncTask<String, Void, String> {

        /**
         * Like RegisterTask's dialog, this is built on the UI thread when the click handler
         * creates the task.
         */
        ProgressDialog pdLoading = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Loading...");
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String outcome;

            try {

                URL urlL = new URL("http://203.0.113.10/bubble/user/login");
                HttpURLConnection urlConnectionR = (HttpURLConnection) urlL.openConnection();
                urlConnectionR.setRequestMethod("POST");
                urlConnectionR.setConnectTimeout(15000);
                urlConnectionR.setReadTimeout(15000);
                urlConnectionR.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnectionR.setRequestProperty("Accept", "application/json");
                urlConnectionR.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();

                jsonParam.put("em", params[0]);
                jsonParam.put("pwd", params[1]);
                JSONObject jData = new JSONObject();
                // The body ends up as {"data":{"em":..,"pwd":..}}.
                jData.put("data", jsonParam);

                OutputStreamWriter wrL = new OutputStreamWriter(urlConnectionR.getOutputStream());
                wrL.write(jData.toString());
                wrL.flush();
                wrL.close();

                BufferedReader bufferedReaderL = new BufferedReader(new InputStreamReader(urlConnectionR.getInputStream(), "utf-8"));
                String result = bufferedReaderL.readLine();
                bufferedReaderL.close();
                // The one-line reply must hold the whole JSON object, and HTTP error statuses
                // surface as IOException.
                urlConnectionR.disconnect();

                JSONObject jResult = new JSONObject(result);

                // A non-success status is returned as it is, and onPostExecute only compares it
                // with "success".
                outcome = jResult.getString("status");

                if (outcome.equals("success")) {

                    JSONObject jUser = jResult.getJSONObject("user");
                    String email = jUser.getString("em");
                    String id = jUser.getString("id");
                    String userPackage = jUser.getString("package");
                    // Stores "No package" for any casing of "none", just as registration does.
                    if (userPackage.equalsIgnoreCase("none")) userPackage = "No package";

                    userLocalStore.storeUserDetails(email, id, userPackage);
                }

            } catch (IOException | JSONException e) {

                Log.e("LoginFragment", e.toString());
                outcome = "error";

            }

            return outcome;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pdLoading.dismiss();
            // A fragment that is no longer attached has no activity to start from or toast on.
            if (getActivity() == null) return;
            // Any result but "success", including "error", shows the mismatch message.
            if (s.equals("success")) {
                Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                getActivity().finish();

            } else
                Toast.makeText(getActivity(), "Email address and password are not match", Toast.LENGTH_LONG).show();
        }
    }

}
