/*
 * Serializable rate entry made of three strings: fType, sGoodType and fFees.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspRate implements Serializable {

    public String fType;
    public String sGoodType;
    public String fFees;

}
