package com.melnetec.KhClient.model.Request;

import android.text.TextUtils;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class ReqFindRates implements Serializable {

    /**
     * senderAddr : string
     * receiverAddr : string
     * weight : float
     * DimensionL : float
     * DimensionW : float
     * DimensionH : float
     * productType : string
     * sGoodType : string
     */

    public String senderAddr;
    public String receiverAddr;
    public Float weight;
    public Float DimensionL;
    public Float DimensionW;
    public Float DimensionH;
    public String productType;
    public String sGoodType;

    /**
     * The sender address, receiver address and weight are required. The three dimensions may be
     * null without making this return true.
     */
    public boolean isValueNull() {
        return TextUtils.isEmpty(senderAddr) || TextUtils.isEmpty(receiverAddr) || weight == null;
    }
}
