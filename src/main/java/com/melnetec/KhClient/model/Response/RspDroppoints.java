/*
 * Serializable page of drop points: a rows list plus an integer total.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class RspDroppoints implements Serializable {

    public ArrayList<RspDroppoint> rows;
    public int total;
}
