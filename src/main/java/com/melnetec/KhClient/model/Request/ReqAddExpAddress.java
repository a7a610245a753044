package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

/**
 * A new address-book entry. All fields are public and stay null until the caller sets them.
 */
public class ReqAddExpAddress implements Serializable {

    /**
     * Name : string
     * Address : string
     * PhoneNumber : string
     * areaCode : string
     * City : string
     * Postcode : string
     */
    public String Name;
    public String Address;
    public String PhoneNumber;
    public String areaCode;
    public String City;
    public String Postcode;
}
