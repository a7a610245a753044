/*
 * Holds an order ID, suggestion text and an int rate that defaults to 0.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqOrderComment implements Serializable {
    public String orderID;
    public String sugguestion;
    public int rate;
}
