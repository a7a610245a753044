/*
 * Serializable wrapper holding a list of RspDroppoint entries in Droppoints.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class RspFindSites implements Serializable{

    public ArrayList<RspDroppoint> Droppoints;
}
