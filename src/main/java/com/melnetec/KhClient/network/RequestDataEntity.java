/*
 * Holds request data as a JSON string built with Gson; the no-arg form uses an empty object.
 */
package com.melnetec.KhClient.network;

import com.google.gson.Gson;

import java.io.Serializable;

public class RequestDataEntity implements Serializable {

    private String parameter ;

    public RequestDataEntity() {
        this.parameter = "{}";
    }

    public RequestDataEntity(Serializable data) {
        Gson gson = new Gson();
        this.parameter = gson.toJson(data);
    }

    @Override
    public String toString() {

        // Serializes the wrapper again, nesting parameter as a string, e.g. {"parameter":"{}"} for
        // the no-arg form.
        return new Gson().toJson(this);
    }
}
