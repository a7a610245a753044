/*
 * Bundles an area code, phone number, security code and new password for a password change. All
 * four are set only through the constructor, in that parameter order.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqChangePasswordByMsg implements Serializable {

    private String areaCode;
    private String phoneNumber;
    private String securityCode;
    private String password;

    public ReqChangePasswordByMsg(String areaCode, String phoneNumber, String securityCode, String password) {
        this.areaCode = areaCode;
        this.phoneNumber = phoneNumber;
        this.securityCode = securityCode;
        this.password = password;
    }
}
