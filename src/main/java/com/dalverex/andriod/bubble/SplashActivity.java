/*
 * Splash screen that refills the local news and service data from the server before opening login.
 * onCreate clears the first-launch flag and starts getNewsFromServer, whose onPreExecute deletes
 * and recreates the database. Its onPostExecute starts getServiceFromServer, and that task's
 * onPostExecute opens LoginActivity and finishes the splash. The two downloads therefore run one
 * after the other, and the hand-off to login happens whether or not either download succeeded.
 */
package com.dalverex.andriod.bubble;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    UserLocalStore userLocalStore;
    MyDBhelper myDBhelper;
    ProgressDialog progressDialog;
    /**
     * Starts as true but is replaced in onCreate by the stored value.
     */
    boolean isFirstTime = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        userLocalStore = new UserLocalStore(getApplicationContext());
        isFirstTime = userLocalStore.getIsFirstTime();
        myDBhelper = new MyDBhelper(SplashActivity.this);
        progressDialog = new ProgressDialog(SplashActivity.this);

        // After the first launch the stored flag reads false, so this write happens again only
        // after the preferences are cleared, for example by logout.
        if(isFirstTime)
        {
            userLocalStore.setIsFirstTime(false);
        }
        new getNewsFromServer().execute();
    }

    public class getNewsFromServer extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download starts, so the news inserted below and the
            // services inserted by the next task go into a freshly recreated database.
            myDBhelper.deleteAndRecreateDatabase();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean temp;
            try
            {
                // url setup
                URL url = new URL("http://203.0.113.10/bubble/news");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // time out
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.connect();

                // Read response
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                // Only the first response line is parsed, as a JSON array.
                String result = bufferedReader.readLine();
                bufferedReader.close();
                urlConnection.disconnect();
                JSONArray jsonArray = new JSONArray(result);

                // Each array element becomes one news row and must have id, title, desc, img and
                // date. A missing field throws out of the loop, and rows already inserted are
                // kept.
                for (int loop=0; loop<jsonArray.length();loop++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(loop);

                    String id =jsonObject.getString("id");
                    String title = jsonObject.getString("title");
                    String desc = jsonObject.getString("desc");
                    String image = jsonObject.getString("img");
                    String date = jsonObject.getString("date");

                    myDBhelper.insertNewsData(id,title,desc,image,date);
                }
                temp = true;
            }
            catch (IOException |JSONException e) {
                Log.e("asyn",e.toString());
                temp = false;
            }
            // The flag reports success or failure, but onPostExecute does not read it.
            return temp;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The service download is started here, so it begins only after all news inserts have
            // finished.
            new getServiceFromServer().execute();
        }
    }

    public class getServiceFromServer extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean temp;
            try
            {
                // url setup
                URL url = new URL("http://203.0.113.10/bubble/service");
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

                Log.d("DFragment", "json here "+jsonArray.length() +" "+ result);

                // Each element becomes one service row and must have id, type and slot; a missing
                // field ends the loop the same way as for news.
                for (int loop=0; loop<jsonArray.length();loop++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(loop);

                    String id =jsonObject.getString("id");
                    String type = jsonObject.getString("type");
                    String slot = jsonObject.getString("slot");

                    myDBhelper.insertServiceData(id,type,slot);
                }
                temp = true;
            }
            catch (IOException |JSONException e) {
                Log.e("asyn",e.toString());
                temp = false;
            }
            return temp;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Login opens regardless of the outcome, and finish() removes the splash from the back
            // stack.
            Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            finish();
        }
    }
}
