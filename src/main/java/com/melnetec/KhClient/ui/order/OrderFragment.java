/*
 * Hosts the order tabs, "On Process" and "Complete", and swaps them in for a login prompt once a
 * session ID exists. onCreateView builds the view once and registers a receiver that refreshes the
 * child lists. onResume builds the tabs on its first call with a session, and onDestroy
 * unregisters the receiver.
 */
package com.melnetec.KhClient.ui.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.CommonFragmentPagerAdapter;
import com.melnetec.KhClient.application.BroadCastManager;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.base.BaseFragment;
import com.melnetec.KhClient.ui.LoginOrRegisterActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment {
    private View view;

    private FragmentActivity activity;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragments;

    private TextView titleTv;
    private ImageView backIvBtn;

    private LinearLayout nologinLl;
    private Button loginBtn;

    /**
     * Set by init so the tab adapter and fragments are built only once, however often onResume
     * runs.
     */
    private boolean hasAuthrizedInit = false;

    private ReceiveBroadCast receiveBroadCast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so setup and receiver
        // registration happen only once per fragment instance.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_order, null);

            activity = getActivity();

            tabLayout = view.findViewById(R.id.tabLayout);
            viewPager = view.findViewById(R.id.viewpager);

            titleTv = view.findViewById(R.id.title_name_tv);

            titleTv.setText(getResources().getText(R.string.My_Order));

            nologinLl = view.findViewById(R.id.nologin_ll);
            loginBtn = view.findViewById(R.id.login_btn);

            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =  new Intent(activity, LoginOrRegisterActivity.class);
                    startActivity(intent);
                }
            });

            receiveBroadCast = new ReceiveBroadCast();

            IntentFilter filter = new IntentFilter();
            filter.addAction("ui.order.OrderFragment");
            // Registered with the hosting activity. The same activity and receiver must be passed
            // to unregisterReceiver in onDestroy.
            BroadCastManager.getInstance().registerReceiver(activity, receiveBroadCast, filter);
        }

        return view;
    }

    /**
     * List order matters: the receiver casts index 0 to MyOrderListFragment and index 1 to
     * MyOrderCompleteListFragment.
     */
    private void init(){
        fragments = new ArrayList<>();
        fragments.add(MyOrderListFragment.newInstance(getString(R.string.On_Process)));
        fragments.add(MyOrderCompleteListFragment.newInstance(getString(R.string.Complete)));

        CommonFragmentPagerAdapter fragmentPagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), fragments,
                new String[]{getString(R.string.On_Process), getString(R.string.Complete)});
        viewPager.setAdapter(fragmentPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        hasAuthrizedInit = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no session, the no-login panel stays and no tabs are created; the tabs appear on
        // the first resume after login.
        if (!TextUtils.isEmpty(JtApplication.getInstance().getSessionid())) {
            if(!hasAuthrizedInit) {
                nologinLl.setVisibility(View.GONE);
                init();
            }
        }
    }

    /**
     * Refreshes child lists on demand. A missing "type" extra reads as 0 and matches no branch. A
     * broadcast that arrives before init leaves fragments null and is ignored.
     */
    class ReceiveBroadCast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // 1: refresh in-process list, 2: refresh completed list, 12: refresh both
                int type = intent.getExtras().getInt("type");
                if(fragments != null) {
                    if(type == 1){
                        ((MyOrderListFragment) fragments.get(0)).refreshList();
                    }else if(type == 2) {
                        ((MyOrderCompleteListFragment) fragments.get(1)).refreshList();
                    }else if(type == 12){
                        ((MyOrderListFragment) fragments.get(0)).refreshList();
                        ((MyOrderCompleteListFragment) fragments.get(1)).refreshList();
                    }
                }
            } catch (Exception e) {
                // Any failure, such as an intent with no extras at all, is printed and swallowed
                // so the broadcast never crashes the app.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the single registration made in
        // onCreateView.
        BroadCastManager.getInstance().unregisterReceiver(activity, receiveBroadCast);
        super.onDestroy();
    }
}
