/*
 * Builds the home screen once per fragment instance: it fetches banner data from the server and
 * wires two image buttons, one that starts a delivery order and one that opens order tracking. The
 * delivery button needs a session id. With one, it reads the last saved order from shared
 * preferences and passes only its sender details to the order screen. The banner response is kept
 * in rspBannerInfo so a tap can find its entry by position. Pause and resume stop and restart the
 * banner's autoplay.
 */
package com.melnetec.KhClient.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.base.BaseFragment;
import com.melnetec.KhClient.model.Request.ReqCreatOrder;
import com.melnetec.KhClient.model.Response.RspBanner;
import com.melnetec.KhClient.model.Response.RspBannerInfo;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.ui.LoginOrRegisterActivity;
import com.melnetec.KhClient.ui.common.WebViewWithTopbarActivity;
import com.melnetec.KhClient.util.DialogUtils;
import com.melnetec.KhClient.util.GlideImageLoader;
import com.melnetec.KhClient.util.SharePreferenceUitls;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class HomeFragment extends BaseFragment {
    private Banner banner;
    private ImageView deliveryrOrderIv;
    private ImageView trackingIv;
    private Activity activity;
    private View view;
    /**
     * Kept after the fetch so the click listener can read the banner at a tapped position. The
     * image list is built from the same list in the same order, so positions line up.
     */
    private RspBannerInfo rspBannerInfo;
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached in a field, so later calls return it without inflating again,
        // fetching banners again or rebinding listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, null);
            activity = getActivity();

            banner = view.findViewById(R.id.banner);
            iniBanner();

            deliveryrOrderIv = view.findViewById(R.id.delivery_order_iv);
            deliveryrOrderIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or missing session id counts as logged out and shows a login prompt
                    // instead of the order screen.
                    if (TextUtils.isEmpty(JtApplication.getInstance().getSessionid())) {
                        dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
                        DialogUtils.showCustomOKCancelDialog(dialog, (String)getResources().getText(R.string.Please_login_first), (String)getResources().getText(R.string.OK), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, LoginOrRegisterActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        // Read under "LastOrderInfo" with a fresh ReqCreatOrder as the default;
                        // the null check below still guards a lookup that returns null.
                        ReqCreatOrder lastOrder = (ReqCreatOrder) SharePreferenceUitls.get(activity, "LastOrderInfo", new ReqCreatOrder());
                        Intent intent = new Intent(activity, DeliveryOrderActivity.class);
                        if (lastOrder != null) {
                            // Only the sender fields are copied into a new order, so the receiver
                            // and other details of the previous order are not carried over.
                            ReqCreatOrder order = new ReqCreatOrder();
                            order.sender = lastOrder.sender;
                            order.senderAreaCode = lastOrder.senderAreaCode;
                            order.senderPhone = lastOrder.senderPhone;
                            order.senderArea = lastOrder.senderArea;
                            order.senderAddr = lastOrder.senderAddr;
                            order.senderPostcode = lastOrder.senderPostcode;
                            intent.putExtra("Order", order);
                        }
                        startActivity(intent);
                    }
                }
            });

            trackingIv = view.findViewById(R.id.tracking_iv);
            trackingIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TrackingOrderFindActivity.class);
                    startActivity(intent);
                }
            });


        }
        return view;
    }

    private void iniBanner() {
        SubscriberOnNextListener<Response<ResponseEntity>> callback = new SubscriberOnNextListener<Response<ResponseEntity>>() {

            @Override
            public void onNext(Response<ResponseEntity> response) {
                // Parses the response without a validity check, then requires a non-empty banner
                // list before configuring anything.
                rspBannerInfo =ResponseEntity.fromJson(response, RspBannerInfo.class);
                // With an empty list nothing is configured and start is never called, so no slides
                // are loaded.
                if (rspBannerInfo.banners.size()>0)
                {
                    // banner style 1
                    banner.setBannerStyle(1);
                    banner.setImageLoader(new GlideImageLoader());

                    List<Uri> bannerImageList = new ArrayList();

                    for (RspBanner rspBanner : rspBannerInfo.banners)
                    {
                        //将所有的图片信息取出
                        bannerImageList.add(Uri.parse(rspBanner.BannerImageURL));
                    }
                    banner.setImages(bannerImageList);
                    banner.isAutoPlay(true);
                    // While autoplay runs, each slide shows for 4000 ms, which is 4 seconds.
                    banner.setDelayTime(4000);
                    // indicator gravity 6
                    banner.setIndicatorGravity(6);
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // Taps on banners without a link do nothing; otherwise the link and
                            // title are passed to the web view screen.
                            if(!TextUtils.isEmpty(rspBannerInfo.banners.get(position).BannerURL))
                            {
                                Intent intent = new Intent(activity, WebViewWithTopbarActivity.class);
                                intent.putExtra("URL",rspBannerInfo.banners.get(position).BannerURL);
                                intent.putExtra("title",rspBannerInfo.banners.get(position).Title);
                                startActivity(intent);
                            }
                        }
                    });
                    banner.start();
                }
            }
        };

        // The banner request has no payload, so a null body is wrapped.
        String jsonData = new RequestDataEntity(null).toString();
        request.findBannerInfo(jsonData, new ProgressSubscriber<>(callback, activity));
    }

    @Override
    public void onPause() {
        super.onPause();
        // banner is assigned only inside onCreateView, so the null checks cover a call made before
        // the view was built.
        if(null != banner)
        banner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(null != banner)
        banner.startAutoPlay();
    }
}
