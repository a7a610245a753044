/*
 * Models the server's common reply envelope and checks Retrofit responses against it. A non-200
 * HTTP status or success=false becomes a ServerException or a toast, except that body code 4170
 * calls restartAppAndClearData instead. On success, fromJson parses the data string into the
 * caller's type with Gson.
 */
package com.melnetec.KhClient.network;

import android.content.Context;

import com.google.gson.Gson;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.util.ToastUtils;

import java.io.Serializable;

import retrofit2.Response;

public class ResponseEntity implements Serializable {
    public Boolean success;
    public int code;
    public String desc;
    public String data;

    public ResponseEntity() {

    }

    /**
     * Returns true only for HTTP 200 with success set. Code 4170 restarts the app and returns
     * false; any other failure throws ServerException carrying the HTTP or body code.
     */
    public static Boolean validate(Response<ResponseEntity> response) throws RuntimeException {
        if (response.code() != 200) {
            throw new ServerException(response.code(), response.errorBody().toString());
        } else if (!response.body().success) {
            if (response.body().code != 4170){
                throw new ServerException(response.body().code, response.body().desc);
            } else {
                JtApplication.getInstance().restartAppAndClearData();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Runs the same checks as validate but never throws for a failed reply: it shows a short
     * centered toast with the message ExceptionTranslator gives for the code and returns false.
     */
    public static Boolean validateNotException(Context context, Response<ResponseEntity> response) throws RuntimeException {
        if (response.code() != 200) {
            ToastUtils.ToastShortCenter(context, ExceptionTranslator.getString(context, response.code()));
            return false;
        } else if (!response.body().success) {
            if (response.body().code == 4170) {
                JtApplication.getInstance().restartAppAndClearData();
                return false;
            } else {
                ToastUtils.ToastShortCenter(context, ExceptionTranslator.getString(context, response.body().code));
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Unlike validate, code 4170 still throws after the restart, so a failed reply never yields a
     * value.
     */
    public static <T> T fromJson(Response<ResponseEntity> response, Class<T> classOfT) throws RuntimeException{
        if (response.code() != 200) {
            throw new ServerException(response.code(), response.errorBody().toString());
        }
        ResponseEntity body = response.body();
        if (!body.success) {
            if (response.body().code != 4170) {
                throw new ServerException(body.code, body.desc);
            } else {
                JtApplication.getInstance().restartAppAndClearData();
                throw new ServerException(body.code, body.desc);
            }
        } else {
            Gson gson = new Gson();
            // data holds the payload as its own JSON string, so it is parsed separately from the
            // envelope; a null data string makes Gson return null.
            return gson.fromJson(body.data, classOfT);
        }
    }
}
