/*
 * Wraps one username to check, fixed at construction with no getter.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqVerifyUsername implements Serializable{

    private String username;

    public ReqVerifyUsername(String username) {
        this.username = username;
    }
}
