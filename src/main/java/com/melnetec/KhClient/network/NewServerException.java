/*
 * Unchecked exception carrying a string error code, which ProgressSubscriber turns into toast text
 * through ExceptionTranslator.
 */
package com.melnetec.KhClient.network;

public class NewServerException extends RuntimeException {

    private String errorCode;

    public NewServerException(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {

        return errorCode;
    }


}
