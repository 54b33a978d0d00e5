/*
 * Holds a booking's id, type and timestamp string. On construction it splits the string at its
 * first space into a date and a five-character time, parses it into bookingDate and stores the
 * upper-case weekday abbreviation.
 */
package com.dalverex.andriod.bubble;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class ModelBooking {

    String id, bookingString, type;
    String date, time, day;
    /**
     * Starts as the current time and keeps it if parsing fails.
     */
    Calendar bookingDate = Calendar.getInstance();
    SimpleDateFormat dateFormat;


    public ModelBooking(){
        dateFormat = new SimpleDateFormat("dd MMM");
    }

    ModelBooking(String id, String bookingString, String type){
        dateFormat = new SimpleDateFormat("dd MMM");
        this.id = id;
        this.bookingString = bookingString;
        this.type = type;
        convertCalender(bookingString);

    }

    /**
     * Input like "yyyy-MM-dd HH:mm:ss" gives date as the part before the space and time as
     * "HH:mm". On ParseException only the stack trace is printed, and day stays null.
     */
    private void convertCalender(String tem){

        try {

            String[] timeNdate = tem.split(" ");
            date = timeNdate[0];
            time = timeNdate[1].substring(0,5);
            System.out.print("here is Date = "+date);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            SimpleDateFormat dayFormat  = new SimpleDateFormat("EEE");
            bookingDate.setTime(format.parse(tem));
            // "EEE" follows the default locale, so the weekday text depends on the device
            // language.
            day = dayFormat.format(bookingDate.getTime()).toUpperCase();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
