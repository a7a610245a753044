/*
 * Adds to a city entry a spelling token, created for each instance, and its display sort letters.
 */
package com.melnetec.KhClient.model;

public class CitySortModel extends CityModel {
    public CitySortToken sortToken = new CitySortToken();
    public String sortLetters; // 显示数据拼音的首字母

    public CitySortModel(String cityName, String countrySortKey) {
        super(cityName, countrySortKey);
    }
}
