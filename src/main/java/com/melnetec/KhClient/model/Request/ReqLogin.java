/*
 * Carries login credentials plus a type code. The three constants give the loginType codes for
 * phone, name and email login.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqLogin implements Serializable {
    public static final String LOGIN_WITH_PHONE = "1";
    public static final String LOGIN_WITH_NAME = "2";
    public static final String LOGIN_WITH_EMAIL = "3";


    private String areaCode;
    private String account;
    private String password;
    private String loginType;

    /**
     * The parameter order puts account before areaCode, which differs from the field order, so
     * callers must pass them in this order.
     */
    public ReqLogin(String account, String areaCode, String password,String loginType) {
        this.areaCode = areaCode;
        this.account = account;
        this.password = password;
        this.loginType = loginType;
    }
}
