package com.melnetec.KhClient.util;

/**
 * The date and the time of an order's time "yyyy-MM-dd HH:mm:ss" as the order list shows them:
 * "yyyy/MM/dd" and "HH:mm". A missing or shorter time gives what it has, or "".
 */
public class DateUtil {

    public static String getDateForOrderList(String orderTime) {
        if (orderTime == null) {
            return "";
        }
        return orderTime.substring(0, Math.min(10, orderTime.length())).replace("-", "/");
    }

    public static String getTimeForOrderList(String orderTime) {
        if (orderTime == null || orderTime.length() <= 11) {
            return "";
        }
        return orderTime.substring(11, Math.min(16, orderTime.length()));
    }
}
