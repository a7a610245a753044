/*
 * Holds a reply whose payload sits in the responseitems JSON object; fromJson serializes that
 * object back to text and parses it into the caller's class with Gson.
 */
package com.melnetec.KhClient.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class ResponseNewEntity implements Serializable {
    public JsonObject responseitems;
    public String logisticproviderid;

    public ResponseNewEntity() {

    }

    public static <T> T fromJson(ResponseNewEntity response, Class<T> classOfT) throws RuntimeException {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(response.responseitems), classOfT);
    }
    
    public class FalseResponse implements Serializable{
        public boolean success;
        public String reason;
    }
}
