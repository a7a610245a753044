package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

/**
 * Same fields as ReqAddExpAddress plus Id, which selects the entry to modify.
 */
public class ReqModifyExpAddress implements Serializable {
    /**
     * Name : string
     * Address : string
     * PhoneNumber : string
     * areaCode : string
     * City : string
     * Postcode : string
     * Id : string
     */
    public String Name;
    public String Address;
    public String PhoneNumber;
    public String areaCode;
    public String City;
    public String Postcode;
    public String Id;
}
