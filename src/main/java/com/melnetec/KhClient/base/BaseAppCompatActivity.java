/*
 * Each subclass activity gets its own RetrofitRequest in request, made with the instance.
 */
package com.melnetec.KhClient.base;

import androidx.appcompat.app.AppCompatActivity;

import com.melnetec.KhClient.network.RetrofitRequest;

public class BaseAppCompatActivity extends AppCompatActivity {
    protected RetrofitRequest request = new RetrofitRequest();
}
