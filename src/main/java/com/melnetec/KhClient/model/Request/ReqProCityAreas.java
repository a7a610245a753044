/*
 * Declares no fields, so every instance carries no data.
 */
package com.melnetec.KhClient.model.Request;

import java.io.Serializable;

public class ReqProCityAreas implements Serializable {
}
