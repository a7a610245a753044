/*
 * Lists the tracking steps of one order and lets the user phone the delivery contact of a step.
 * newInstance stores the order track and number as arguments, onCreate reads them back, and
 * onCreateView builds the list from the track's details. For that reason the fragment must be
 * created through newInstance. A call tap first checks the CALL_PHONE permission, then asks for
 * confirmation before dialing.
 */
package com.melnetec.KhClient.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.TrackingStatusListAdapter;
import com.melnetec.KhClient.component.WrapContentLinearLayoutManager;
import com.melnetec.KhClient.model.Response.RspNewBillDetail;
import com.melnetec.KhClient.model.Response.RspNewOrderTrack;
import com.melnetec.KhClient.util.DialogUtils;
import com.melnetec.KhClient.widget.HeaderViewPagerFragment;

import java.util.ArrayList;

public class TrackingOrderFragment extends HeaderViewPagerFragment {

    private String mOrderNumber;
    private TextView mOrderNumberTv;
    private RecyclerView mTrackingListRv;
    private RspNewOrderTrack mOrderTrack;
    private TrackingStatusListAdapter mTrackingStatusListAdapter;
    private ArrayList<RspNewBillDetail> mTrackingList = new ArrayList<>();
    /**
     * Request code passed along with the CALL_PHONE permission request.
     */
    private static final int PERMISSIONS_REQUEST_ACTION_CALL = 400;
    private Activity activity;
    private AlertDialog dialog;//弹窗
    private View contentView;

    public static TrackingOrderFragment newInstance(RspNewOrderTrack orderTrack, String orderNumber) {
        Bundle args = new Bundle();
        TrackingOrderFragment fragment = new TrackingOrderFragment();
        args.putSerializable("OrderTrack", orderTrack);
        args.putSerializable("OrderNumber", orderNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come only from the arguments set in newInstance. Without them getArguments()
        // returns null and this line throws.
        mOrderTrack = (RspNewOrderTrack) getArguments().getSerializable("OrderTrack");
        mOrderNumber = (String) getArguments().getSerializable("OrderNumber");
        // The activity is kept for the permission check and for the dialogs created later in the
        // click listener.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_tracking_order, null);
        //list
        mTrackingList = mOrderTrack.details;
        mTrackingStatusListAdapter = new TrackingStatusListAdapter(getActivity(), mTrackingList);
        mTrackingListRv = contentView.findViewById(R.id.tracking_list_rv);
        mTrackingListRv.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mTrackingListRv.setAdapter(mTrackingStatusListAdapter);
        mTrackingStatusListAdapter.setOnClickListener(new TrackingStatusListAdapter.OnCallClickListener() {
            @Override
            public void onClick(int pos) {
                //拨打电话，判断是否有权限
                if (mTrackingList != null && mTrackingList.size() > pos && mTrackingList.get(pos) != null) {
                    final String phoneNum = mTrackingList.get(pos).deliveryTel;
                    // Without permission, the tap only issues the request through the activity, so
                    // the result goes to the activity. The user has to tap again to get the dial
                    // prompt.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_ACTION_CALL);
                    } else {
                        //需要弹窗提示
                        dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
                        DialogUtils.showCustomOKCancelDialog(dialog, phoneNum, (String) getResources().getText(R.string.Dial), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                                startActivity(intent);
                            }
                        });

                    }
                }
            }
        });
        return contentView;
    }

    @Override
    public View getScrollableView() {
        // Returns null if called before onCreateView has assigned the list.
        return mTrackingListRv;
    }
}
