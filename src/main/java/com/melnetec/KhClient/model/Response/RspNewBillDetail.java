/*
 * Serializable tracking entry with scan code, type, status and time, city, description, remark,
 * signer and delivery name and phone.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspNewBillDetail implements Serializable {

    public String city;
    public String desc;
    public String scanscode;
    public String remark;
    public String scantime;
    public String signer;
    public String scantype;
    public String deliveryTel;
    public String deliveryName;
    public String scanstatus;


}
