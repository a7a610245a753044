/*
 * Serializable holder for one banner's title, image URL and target URL.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspBanner implements Serializable {

    public String Title;
    public String BannerImageURL;
    public String BannerURL;

}
