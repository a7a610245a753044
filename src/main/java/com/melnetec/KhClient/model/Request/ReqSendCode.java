/*
 * Carries the area code, phone number and language for sending a code, all set once in the
 * constructor.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqSendCode implements Serializable {

    private String areaCode;
    private String phoneNumber;
    private String lang;

    public ReqSendCode(String areaCode, String phoneNumber,String lang) {
        this.areaCode = areaCode;
        this.phoneNumber = phoneNumber;
        this.lang = lang;
    }
}
