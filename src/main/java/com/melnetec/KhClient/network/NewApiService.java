/*
 * Retrofit interface with one form-encoded POST to the api path, sending method, format, v and
 * data, returning an Observable of the full HTTP Response.
 */
package com.melnetec.KhClient.network;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface NewApiService {

    @FormUrlEncoded
    @POST("jandt-app-ifd-web/api")
    Observable<Response<ResponseEntity>> request(@Field("method") String method, @Field("format") String format, @Field("v") String v, @Field("data") String data);

}
