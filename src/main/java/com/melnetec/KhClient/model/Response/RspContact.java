/*
 * Serializable contact entry holding type, id, name, phone number, city, address, postcode and
 * area code as strings.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspContact implements Serializable {

    public String Type;
    public String Id;
    public String Name;
    public String PhoneNumber;
    public String City;
    public String Address;
    public String Postcode;
    public String areaCode;

}
