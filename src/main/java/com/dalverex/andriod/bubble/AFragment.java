/*
 * Shows current weather: a background AsyncTask asks the OpenWeatherMap find endpoint for one
 * result near fixed coordinates and parses the first entry's condition and temperature into a
 * WeatherObject. onPostExecute then passes that object to updateUI, which fills two text views and
 * picks a background through imageLocation. The weaterObject field is the cache shared by the task
 * and onResume. A successful fetch stores into it, while a failed one returns a separate object
 * with fallback text. onResume redraws from the cache when it holds a nonzero temperature and two
 * non-empty descriptions, and otherwise starts another fetch; updateUI needs rootView, so it can
 * run only after onCreateView.
 */
package com.dalverex.andriod.bubble;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AFragment extends Fragment {
    View rootView;
    /**
     * Last successfully parsed weather; doInBackground replaces it on success, and onResume reads
     * it to choose between redrawing and refetching.
     */
    WeatherObject weaterObject;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weaterObject=new WeatherObject();
        udateWeather();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_a,container,false);
        return rootView;
    }

    @Override
    public void onResume() {
       super.onResume();
       // Exactly 0.0 counts as no data, the same value the failure path uses, so a zeroed
       // temperature or an empty description sends a new request instead of drawing stale text.
       if(weaterObject.tempature!=0.0 && !weaterObject.subDescription.equals("")&& !weaterObject.mainDescription.equals("")){
            updateUI(weaterObject);
        }else{

            new FetchWeatherTask().execute();
        }

    }

    public void udateWeather(){
        new FetchWeatherTask().execute();
    }

    public class FetchWeatherTask extends AsyncTask<Void,Void,WeatherObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WeatherObject doInBackground(Void... params) {

            try {
                URL url = new URL("http://api.openweathermap.org/data/2.5/find?lat=5.4246067&lon=100.3263252&cnt=1&APPID=YOUR_OPENWEATHERMAP_APP_ID");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Each timeout is 15 s; a slow server surfaces as an IOException and takes the
                // fallback path below.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                // Only the first line of the body is read, so the JSON must arrive on one line; a
                // body split across lines is cut short, fails to parse and gives the fallback.
                String forecastJsonStr = in.readLine();
                in.close();
                urlConnection.disconnect();
                JSONObject forecastJason = new JSONObject(forecastJsonStr);

                JSONArray getListArray = forecastJason.getJSONArray("list");
                // Only element 0 of list and of weather is used; an empty array throws
                // JSONException, which the catch below turns into the fallback object.
                JSONObject getListObject = getListArray.getJSONObject(0);
                JSONArray getWeatherArray = getListObject.getJSONArray("weather");
                JSONObject getWeatherObject = getWeatherArray.getJSONObject(0);
                String mainDescription = getWeatherObject.getString("main");
                String subDescription = getWeatherObject.getString("description");
                JSONObject getMainObject = getListObject.getJSONObject("main");
                // updateUI treats this value as Kelvin and subtracts 273 before display.
                double tempature = getMainObject.getDouble("temp");

                weaterObject = new WeatherObject(tempature, mainDescription, subDescription);
                return weaterObject;

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                Log.e("Afragment", "Error ", e);
                // The cached field is left as is so onResume fetches again
                return new WeatherObject(0.0, "No Weather Data Found", "No Weather Data Found");
            }

        }

        @Override
        protected void onPostExecute(WeatherObject weatherObject) {
            super.onPostExecute(weatherObject);
            // A fragment that has left its screen has no context to draw with.
            if (weatherObject != null && isAdded()) {
                updateUI(weatherObject);
            }
        }
    }

    public void updateUI(WeatherObject weatherObject){

        TextView temperature_text = (TextView) rootView.findViewById(R.id.fragmenta_temp);
        // Zero marks the failure object, so its temperature is left blank rather than shown as
        // -273 °C.
        if(weatherObject.tempature==0){
            temperature_text.setText("");
        }else{
            // Converts Kelvin to Celsius with the offset rounded to 273: a temp of 300.15 gives
            // 27.15, which %.0f prints as "27 °C".
            temperature_text.setText(String.format("%.0f \u00B0C",weatherObject.tempature-273));
        }

        String subDescription = ZGlobal.capitalizeEachWord(weatherObject.subDescription);

        TextView description_text = (TextView) rootView.findViewById(R.id.fragmenta_description);
        description_text.setText(subDescription);

        RelativeLayout weatherImage = (RelativeLayout) rootView.findViewById(R.id.weather_layout) ;
        // View.setBackground exists only from API 16, so older devices keep the layout's own
        // background.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN)
             weatherImage.setBackground(imageLocation(weatherObject.mainDescription));
    }

    /**
     * Picks the background from the condition word, lowercased and trimmed so "Clear " matches
     * "clear"; for "clear" the local hour also matters. Any unmatched word, including the failure
     * text "No Weather Data Found", falls to bg_06.
     */
    public Drawable imageLocation(String mainDesc){
        Date currentDate=new Date();
        Calendar currentCalendar=GregorianCalendar.getInstance();
        currentCalendar.setTime(currentDate);
        int currentHour=currentCalendar.get(Calendar.HOUR_OF_DAY);
        Drawable currentDrawable;
        switch(mainDesc.toLowerCase().trim()){
            case "clear":
                // Daytime is hours 8 to 18: 07:59 gives hour 7 and the night image bg_02, 18:59
                // still gives bg_01, and 19:00 switches to bg_02.
                if(currentHour>7 && currentHour <19){
                    currentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_01);
                }else {
                    currentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_02);
                }
                break;
            case "clouds":
                currentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_03);
                break;
            case "thunderstorm":
            case "extreme":
                currentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_04);
                break;
            case "rain":
            case "drizzle":
                currentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_05);
                break;
            case "haze":
                currentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_07);
                break;

            default:
                currentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_06);
                break;
        }
        return  currentDrawable;

    }



}
