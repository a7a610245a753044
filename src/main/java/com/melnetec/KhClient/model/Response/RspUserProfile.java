/*
 * Serializable user profile holding id, cusCode, username, name, phone number, area code, email,
 * address, city and postcode as strings.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspUserProfile implements Serializable {

    public String id;
    public String cusCode;
    public String username;
    public String name;
    public String phoneNumber;
    public String areaCode;
    public String email;
    public String address;
    public String city;
    public String postcode;

}
