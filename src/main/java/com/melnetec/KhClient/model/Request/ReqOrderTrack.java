/*
 * Carries a bill code and a language. toString renders the object as Gson JSON of its fields.
 */
package com.melnetec.KhClient.model.Request;

import com.google.gson.Gson;

import java.io.Serializable;

public class ReqOrderTrack implements Serializable {

    /**
     * billCode : string
     * lang : string
     */

    public String billCode;
    public String lang;

    /**
     * Builds a new Gson on each call. Under Gson's default settings, null fields are left out of
     * the output.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
