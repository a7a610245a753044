/*
 * Serializable drop point record with site code, name, address, leader, phone, region names, range
 * and coordinates.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspDroppoint implements Serializable {

    public String siteCode;
    public String siteName;
    /**
     * Latitude and longitude are strings, so callers must parse them before any numeric use.
     */
    public String latitude;
    public String longitude;
    public String siteAddr;
    public String siteLeader;
    public String sitePhone;
    public String recpayFlag;
    public String id;
    public String province;
    public String city;
    public String countyarea;
    public String town;
    public String range;
}
