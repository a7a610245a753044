/*
 * Compares two areas by Name without case, so a sort puts "battambang" and "Battambang" side by
 * side, in A-to-Z order.
 */
package com.melnetec.KhClient.util;

import com.melnetec.KhClient.model.Response.RspProCityAreas;

import java.util.Comparator;

/**
 * Orders areas A to Z by name.
 */
public class CitiesComparator implements Comparator<RspProCityAreas.RspProCityArea> {
    @Override
    public int compare(RspProCityAreas.RspProCityArea o1, RspProCityAreas.RspProCityArea o2) {
        return o1.Name.compareToIgnoreCase(o2.Name);
    }
}
