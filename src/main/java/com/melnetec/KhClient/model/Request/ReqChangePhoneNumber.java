/*
 * Carries the area code, phone number and security code for a phone change. They are set once in
 * the constructor and have no accessors.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqChangePhoneNumber implements Serializable {

    private String areaCode;
    private String phoneNumber;
    private String securityCode;

    public ReqChangePhoneNumber(String areaCode, String phoneNumber, String securityCode) {
        this.areaCode = areaCode;
        this.phoneNumber = phoneNumber;
        this.securityCode = securityCode;
    }
}
