/*
 * Holds a temperature and a main and sub description; the constructor stores the main description
 * lowercased and trimmed.
 */
package com.dalverex.andriod.bubble;

class WeatherObject {
    double tempature;
    String mainDescription;
    String subDescription;

    WeatherObject() {
    }
    WeatherObject(double tempature, String mainDescription, String subDescription) {
        this.tempature = tempature;
        this.mainDescription = mainDescription.toLowerCase().trim();
        this.subDescription = subDescription;
    }

}
