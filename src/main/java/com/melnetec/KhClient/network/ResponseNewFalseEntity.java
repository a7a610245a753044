/*
 * Handles a failure reply whose responseitems is a JSON array of success/reason entries. fromJson
 * parses it into FalseResponse objects and throws NewServerException with the first entry's
 * reason, so it never returns a value.
 */
package com.melnetec.KhClient.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class ResponseNewFalseEntity implements Serializable {
    public JsonArray responseitems;
    public String logisticproviderid;

    public ResponseNewFalseEntity() {

    }

    public static <T> T fromJson(ResponseNewFalseEntity response) throws RuntimeException {
        Gson gson = new Gson();
        List<FalseResponse> data = gson.fromJson(gson.toJson(response.responseitems), new TypeToken<List<FalseResponse>>(){}.getType());
        // An empty array makes get(0) throw IndexOutOfBoundsException instead.
        throw new NewServerException(data.get(0).reason);
    }
    
    public class FalseResponse implements Serializable{
        public boolean success;
        public String reason;
    }
}
