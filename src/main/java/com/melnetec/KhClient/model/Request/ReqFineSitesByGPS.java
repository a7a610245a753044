package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

/**
 * The fields are primitives, so any of them left unset reads as 0, not null.
 */
public class ReqFineSitesByGPS implements Serializable {

    /**
     * latitude : float
     * longitude : float
     * radius : int
     */

    public float latitude;
    public float longitude;
    public int radius;
}
