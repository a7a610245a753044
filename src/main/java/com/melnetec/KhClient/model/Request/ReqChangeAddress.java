/*
 * Carries a new city, address and postcode, all fixed by the constructor. The private fields have
 * no getters or setters.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqChangeAddress implements Serializable {
    private String city;
    private String address;
    private String postcode;

    public ReqChangeAddress(String city, String address, String postcode) {
        this.city = city;
        this.address = address;
        this.postcode = postcode;
    }
}
