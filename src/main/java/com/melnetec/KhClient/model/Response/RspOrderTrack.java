/*
 * Serializable tracking result with status code, process and status strings plus RspBillDetail
 * entries.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class RspOrderTrack implements Serializable {

    public String statuscode;
    public String process;
    public String status;
    public ArrayList<RspBillDetail> details;
}
