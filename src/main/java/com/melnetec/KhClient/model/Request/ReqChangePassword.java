package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

/**
 * The old password, checked by the server, and the new one. Both are set only by the constructor.
 */
public class ReqChangePassword implements Serializable {

    private String oldPassword;
    private String newPassword;

    public ReqChangePassword(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
