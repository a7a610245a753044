/*
 * Serializable page of orders: a rows list of RspOrder with an integer total.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class RspOrderList implements Serializable {

    public  ArrayList<RspOrder> rows;
    public int total;
}
