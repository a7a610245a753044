package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

/**
 * All fields are public and null by default; no field is checked here.
 */
@SuppressWarnings("ALL")
public class ReqRegister implements Serializable {

    /**
     * name : string
     * username : string
     * areaCode : string
     * phoneNumber : string
     * securityCode : string
     * password : string
     * email : string
     * address : string
     * city : string
     * postcode : string
     */

    public String name;
    public String username;
    public String areaCode;
    public String phoneNumber;
    public String securityCode;
    public String password;
    public String email;
    public String address;
    public String city;
    public String postcode;

}
