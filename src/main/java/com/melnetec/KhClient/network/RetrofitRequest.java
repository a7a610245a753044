/*
 * Builds one Retrofit ApiService over OkHttp and exposes a method per remote operation. Each
 * method passes the server method name, the fixed format "json" and version "1.0", plus the
 * caller's data string. Methods split into two groups: request for calls that carry no session,
 * and authRequest for calls that also pass JtApplication's current session id. Nearly every method
 * hands the resulting Observable to toSubscribe, which runs the HTTP call on the IO scheduler and
 * delivers results on the Android main thread; one login overload returns the bare Observable
 * instead.
 */
package com.melnetec.KhClient.network;

import com.melnetec.KhClient.application.JtApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RetrofitRequest {
    /**
     * Applied in seconds to both the connect and read timeouts; the write timeout keeps OkHttp's
     * own default.
     */
    private static final int DEFAULT_TIMEOUT = 50;
    /**
     * Created once in the constructor and shared by every call method; each RetrofitRequest
     * instance builds its own OkHttp client.
     */
    private ApiService apiService;

    /**
     * subscribeOn moves the network call onto an IO thread, and unsubscribeOn keeps cancellation
     * there too. observeOn delivers onNext, onError and onCompleted on the main thread so
     * subscribers can touch views. The request starts only at subscribe, since Retrofit's
     * Observables are cold.
     */
    private <T> void toSubscribe(Observable<T> observable, Subscriber<T> subscriber){
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public RetrofitRequest(){
        //创建okhttp
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A timeout reaches the subscriber's onError as an I/O exception, not as a
        // ServerException.
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        // The server address can be overridden with the khclient.server system property; without
        // it the built-in default is used.
        String baseUrl = System.getProperty("khclient.server", "https://printer.courier.example:22222");
        // Retrofit asks converter factories in the order they were added, so
        // NobodyConverterFactory gets the first chance at each body and Gson handles whatever it
        // declines. The RxJava adapter is what lets ApiService return Observables.
        apiService = new Retrofit.Builder()
                .client(okHttpClient).baseUrl(baseUrl)
                .addConverterFactory(NobodyConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Nothing here checks the HTTP status, the success flag or the code; the subscriber receives
     * the raw Response, as with every method below.
     */
    public void sendRegisterCode(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("securityCode.register", "json", "1.0", data), subscriber);
    }

    public void verifyRegisterCode(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("cus.verifySecurityCode", "json", "1.0", data), subscriber);
    }

    public void verifyUsername(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("cus.verifyUserName", "json", "1.0", data), subscriber);
    }

    /**
     * func receives the registration reply and returns the next Observable. flatMap chains it so
     * the subscriber sees that second stream's items, and both requests run under toSubscribe's
     * threading.
     */
    public void register(String data, Func1<Response<ResponseEntity>, Observable<Response<ResponseEntity>>> func, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("cus.register", "json", "1.0", data).flatMap(func), subscriber);
    }

    /**
     * Returns the unscheduled Observable so callers can compose it. Nothing runs until they
     * subscribe, and the threads are theirs to choose; subscribing without subscribeOn performs
     * the request on the subscribing thread.
     */
    public Observable<Response<ResponseEntity>> login(String data) {
        return apiService.request("cus.login", "json", "1.0", data);
    }

    /**
     * Sends the same request as the Observable overload, already scheduled and subscribed through
     * toSubscribe.
     */
    public void login(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("cus.login", "json", "1.0", data), subscriber);
    }

    public void sendUpdatePasswordCode(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("securityCode.updtePassword", "json", "1.0", data), subscriber);
    }

    public void changePasswordByMsg(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("cus.changePasswordByMsg", "json", "1.0", data), subscriber);
    }

    public void sendEmail(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("email.sendEmail", "json", "1.0", data), subscriber);
    }

    /**
     * Session-bound calls like this one read getSessionid() each time they are invoked, so the id
     * in force at that moment is what gets sent.
     */
    public void changePhoneNumberCode(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("securityCode.changePhoneNumber", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void changePhoneNumber(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("cus.changePhoneNumber", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void changePassword(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("cus.changePassword", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void changeAddress(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("cus.changeAddress", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void getUserPorfile(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("cus.getUserProfile", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    /**
     * The area lookups, like the rate, site, banner, template, version and help queries, go out
     * without a session id.
     */
    public void findAreaVersion(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("other.findAreaVersion", "json", "1.0", data), subscriber);
    }

    public void findProCityArea(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("other.findProCityArea", "json", "1.0", data), subscriber);
    }

    /**
     * Order creation, cancellation, listing, detail and comment all send the session id, unlike
     * orderTrack.
     */
    public void creatOrder(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("order.createOrder", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void cancelOrder(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("order.cancelOrder", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void findOrderList(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("order.findOrderList", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void findOrderDetail(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("order.findOrderDetail", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void orderComment(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("order.orderComment", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    /**
     * Runs sessionless tracking through the usual envelope; requestOrderTrack below is the
     * separate path with its own reply type.
     */
    public void orderTrack(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("order.orderTrack", "json", "1.0", data), subscriber);
    }

    /**
     * Parcel tracking, posted to its own path under the same base URL; logistics_interface is the
     * ReqOrderTrack JSON and the three signing fields go empty. The reply is the raw JSON.
     */
    public void requestOrderTrack(String logisticsInterface, Subscriber<Response<Object>> subscriber) {
        // Because the reply is typed Response<Object>, ResponseEntity.validate and fromJson cannot
        // accept it, so the subscriber reads the body itself.
        toSubscribe(apiService.requestOrderTrack("", "", "", logisticsInterface), subscriber);
    }

    public void findRates(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("order.findRates", "json", "1.0", data), subscriber);
    }

    public void findSitesByKeyword(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("site.findSitesByKeyword", "json", "1.0", data), subscriber);
    }

    public void findSitesByGPS(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("site.findSitesByGPS", "json", "1.0", data), subscriber);
    }

    public void changeRealName(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("cus.changeRealName", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void changeRealUserName(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("cus.changeRealUserName", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    /**
     * Querying, adding, modifying and deleting saved addresses all go through authRequest.
     */
    public void queryExpAddress(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("cus.queryExpAddress", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void addExpAddress(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("cus.addExpAddress", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void modifyExpAddress(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("cus.modifyExpAddress", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void deleteExpAddress(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("cus.deleteExpAddress", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void sendEmailToNewEmail(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("email.sendEmailToNewEmail", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void addSugguestion(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.authRequest("cus.addSugguestion", "json", "1.0", data, JtApplication.getInstance().getSessionid()), subscriber);
    }

    public void findBannerInfo(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("other.findBannerInfo", "json", "1.0", data), subscriber);
    }

    public void findQuestionTemplate(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("other.findQuestionTemplate", "json", "1.0", data), subscriber);
    }

    /**
     * The version check needs no session id, so it does not depend on a login.
     */
    public void findMaxVersion(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("other.findMaxVersion", "json", "1.0", data), subscriber);
    }

    public void findHelp(String data, Subscriber<Response<ResponseEntity>> subscriber) {
        toSubscribe(apiService.request("other.findHelp", "json", "1.0", data), subscriber);
    }

}
