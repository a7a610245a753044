/*
 * Serializable wrapper that carries a list of RspBanner entries in one field.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class RspBannerInfo implements Serializable {

    public ArrayList<RspBanner> banners;

}
