/*
 * Serializable tracking result: a bill code, an integer process value and RspNewBillDetail
 * entries.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class RspNewOrderTrack implements Serializable {

    public String billcode;
    public int process;
    public ArrayList<RspNewBillDetail> details;
}
