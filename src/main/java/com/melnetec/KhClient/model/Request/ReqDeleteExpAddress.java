/*
 * Carries one public Id string that callers set directly.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqDeleteExpAddress implements Serializable {

    /**
     * Id : string
     */
    public String Id;
}
