package com.melnetec.KhClient.base;

import androidx.appcompat.app.AppCompatActivity;

import com.melnetec.KhClient.network.RetrofitRequest;

public class BaseAppCompatActivity extends AppCompatActivity {
    protected RetrofitRequest request = new RetrofitRequest();
    /** The tracking client: the tracking endpoint goes through the same base URL. */
    protected RetrofitRequest newRequest = request;
}
