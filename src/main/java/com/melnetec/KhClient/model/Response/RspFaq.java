/*
 * Serializable page of FAQ entries: a rows list with an integer total.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class RspFaq implements Serializable {

    public ArrayList<RspFaqRow> rows;
    public int total;

}
