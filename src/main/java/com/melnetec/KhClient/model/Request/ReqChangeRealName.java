/*
 * Carries one name value, set only through the constructor.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqChangeRealName implements Serializable {
    private String name;

    public ReqChangeRealName(String name) {
        this.name = name;
    }
}
