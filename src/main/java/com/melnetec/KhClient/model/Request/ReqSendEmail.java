/*
 * Holds an email address and a language, both fixed in the constructor with no getters.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqSendEmail implements Serializable {

    private String emailAddress;
    private String lang;

    public ReqSendEmail(String emailAddress,String lang){
        this.emailAddress = emailAddress;
        this.lang=lang;
    }
}
