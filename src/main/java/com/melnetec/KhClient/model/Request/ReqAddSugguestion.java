/*
 * Carries one suggestion text. The private field has no getter, so serialization reads it by
 * reflection.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqAddSugguestion implements Serializable {
    private String sugguestion;

    public ReqAddSugguestion(String sugguestion) {
        this.sugguestion = sugguestion;
    }
}
