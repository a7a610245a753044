/*
 * Unchecked exception carrying the server's error code alongside the description, which also
 * becomes the exception message.
 */
package com.melnetec.KhClient.network;

public class ServerException extends RuntimeException{
    private int errorCode;
    private String description;

    public ServerException(int code, String description) {
        super(description);
        this.errorCode = code;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
