/*
 * Serializable tracking entry: scan status and code, city, state, accept time, remark, signer and
 * the delivery person's name and phone.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspBillDetail implements Serializable {

    public String scanstatus;
    public String city;
    public String remark;//说明
    public String acceptTime;
    public String state;
    public String scanscode;//编码
    public String deliveryPhone;
    public String signer;
    public String deliveryName;
}
