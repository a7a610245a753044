package com.melnetec.KhClient.util;

import android.text.TextUtils;

import com.melnetec.KhClient.model.Response.RspProCityAreas;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a picked place, the "/"-joined path "Province/City[/District]" that the pickers return,
 * into the text shown and the city sent to the server.
 */
public class CityNameUtils {

    private static List<String> parts(String path) {
        List<String> parts = new ArrayList<>();
        if (path != null) {
            for (String part : path.split("/")) {
                if (!TextUtils.isEmpty(part.trim())) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }

    /**
     * The place from the smallest part up, e.g. "District, City, Province"; type 1 shows at most
     * the city and the province.
     */
    public static String getSelectedCity(int type, String path) {
        List<String> parts = parts(path);
        if (type == 1 && parts.size() > 2) {
            parts = parts.subList(0, 2);
        }
        StringBuilder text = new StringBuilder();
        for (int i = parts.size() - 1; i >= 0; i--) {
            text.append(parts.get(i));
            if (i > 0) {
                text.append(", ");
            }
        }
        return text.toString();
    }

    /**
     * The city of the place (the province when there is no city); "" for no place.
     */
    public static String getSimplyCity(int type, String path) {
        List<String> parts = parts(path);
        if (parts.isEmpty()) {
            return "";
        }
        return parts.size() > 1 ? parts.get(1) : parts.get(0);
    }

    /**
     * The areas whose name contains the keyword, ignoring case.
     */
    public static List<RspProCityAreas.RspProCityArea> search(String keyword, List<RspProCityAreas.RspProCityArea> areas) {
        ArrayList<RspProCityAreas.RspProCityArea> found = new ArrayList<>();
        String key = keyword.trim().toLowerCase();
        for (RspProCityAreas.RspProCityArea area : areas) {
            if (area.Name != null && area.Name.toLowerCase().contains(key)) {
                found.add(area);
            }
        }
        return found;
    }
}
