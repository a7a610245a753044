/*
 * Each fragment subclass gets its own RetrofitRequest in request, made with the instance.
 */
package com.melnetec.KhClient.base;

import androidx.fragment.app.Fragment;

import com.melnetec.KhClient.network.RetrofitRequest;

public class BaseFragment extends Fragment {
    protected RetrofitRequest request = new RetrofitRequest();
}
