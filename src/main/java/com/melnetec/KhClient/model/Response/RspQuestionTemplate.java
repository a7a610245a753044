/*
 * Serializable holder for one template string in its template field.
 */
package com.melnetec.KhClient.model.Response;

import java.io.Serializable;

public class RspQuestionTemplate implements Serializable {

    public String template;
}
