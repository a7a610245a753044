/*
 * Carries one public platform string that the caller sets directly.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqMaxVersion implements Serializable {

    /**
     * platform : string
     */
    public String platform;
}
