/*
 * Serializable wrapper holding a list of RspRate entries in Rates.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class RspFindRates implements Serializable {

    public ArrayList<RspRate> Rates;
}
