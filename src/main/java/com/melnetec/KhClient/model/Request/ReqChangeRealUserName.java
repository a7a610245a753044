/*
 * Wraps a single username string, fixed at construction with no getter.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqChangeRealUserName implements Serializable {

    private String username;

    public ReqChangeRealUserName(String username) {
        this.username = username;
    }
}
