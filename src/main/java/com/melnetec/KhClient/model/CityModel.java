/*
 * Holds a city's display name and sort key, plus a drawable that the constructor leaves unset.
 */
package com.melnetec.KhClient.model;

import android.graphics.drawable.Drawable;

public class CityModel {
    public String cityName;
    public String countrySortKey;
    public Drawable contactPhoto;

    public CityModel(String cityName, String countrySortKey) {
        super();
        this.cityName = cityName;
        this.countrySortKey = countrySortKey;
    }
}
