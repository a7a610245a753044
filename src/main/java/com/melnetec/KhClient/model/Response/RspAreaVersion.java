/*
 * Serializable holder for a single version string, exposed as a public field.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspAreaVersion implements Serializable {

    public String version;
}
