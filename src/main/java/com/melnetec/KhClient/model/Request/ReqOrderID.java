/*
 * Carries a single public orderID string, unset until a caller assigns it.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqOrderID implements Serializable {

    /**
     * orderID : string
     */
    public String orderID;
}
