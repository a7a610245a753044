/*
 * Retrofit interface of form-encoded POST calls, each returning an RxJava Observable that wraps
 * the whole HTTP Response, so callers can inspect status and body. The tracking call yields an
 * untyped Object body; the two router calls yield ResponseEntity.
 */
package com.melnetec.KhClient.network;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiService {

    @FormUrlEncoded
    @POST("jandt-khm-api/api/track/orderTrack.do")
    Observable<Response<Object>> requestOrderTrack(@Field("data_digest") String data_digest,@Field("eccompanyid") String eccompanyid,@Field("msg_type") String msg_type,@Field("logistics_interface") String logistics_interface);

    /**
     * Same path and form fields as request below, plus a sessionid field.
     */
    @FormUrlEncoded
    @POST("jandt-app-ifd-web/router.do")
    Observable<Response<ResponseEntity>> authRequest(@Field("method") String method, @Field("format") String format, @Field("v") String v, @Field("data") String data, @Field("sessionid") String sessionid);

    @FormUrlEncoded
    @POST("jandt-app-ifd-web/router.do")
    Observable<Response<ResponseEntity>> request(@Field("method") String method, @Field("format") String format, @Field("v") String v, @Field("data") String data);

}
