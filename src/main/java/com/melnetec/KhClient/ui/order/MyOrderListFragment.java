/*
 * Shows the user's orders as a paged list, ten rows per request, inside a pull-to-refresh layout;
 * the rows live in mOrderList, which the adapter draws. The first page loads once, when the view
 * is first built. A pull or refreshList reloads page one and replaces the rows, while load-more
 * asks for the page after mPageNumber and appends it. Every successful load records its time, and
 * onResume reloads when that time is over five minutes old. Row buttons open the order detail,
 * cancel an order after confirmation, or offer to dial the sprinter's number or a hotline.
 */
package com.melnetec.KhClient.ui.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.MyOrderListAdapter;
import com.melnetec.KhClient.application.BroadCastManager;
import com.melnetec.KhClient.base.BaseFragment;
import com.melnetec.KhClient.component.WrapContentLinearLayoutManager;
import com.melnetec.KhClient.model.Request.ReqFindOrderList;
import com.melnetec.KhClient.model.Request.ReqOrderID;
import com.melnetec.KhClient.model.Response.RspOrder;
import com.melnetec.KhClient.model.Response.RspOrderList;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.network.SubscriberOnRefreshListener;
import com.melnetec.KhClient.util.DialogUtils;
import com.melnetec.KhClient.util.ToastUtils;
import com.melnetec.KhClient.widget.LoadingView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

import retrofit2.Response;

public class MyOrderListFragment extends BaseFragment {


    /**
     * Copied from the arguments in onCreate.
     */
    private String mFragmentType;
    /**
     * Root view kept across onCreateView calls, so the list, the listeners and the first load are
     * set up only once per fragment instance.
     */
    private View view;
    private LoadingView mLoadingView;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mMyOrderListRv;

    private MyOrderListAdapter mOrderListAdapter;
    private ImageView headerIv;
    private AnimationDrawable animationDrawable;

    /**
     * Sent as the page size, and also parsed to an int when deciding whether more pages remain.
     */
    private final String LIST_TAKE_NUMBER = "10";

    private ArrayList<RspOrder> mOrderList = new ArrayList<>();
    /**
     * One-based number of the last page whose rows are in mOrderList; load-more asks for
     * mPageNumber + 1.
     */
    private int mPageNumber = 1;
    private Activity mActivity;

    public MyOrderListFragment() {
        // Required empty public constructor
    }

    /**
     * 获取FragmentInstance的方法
     */
    public static MyOrderListFragment newInstance(String fragmentType) {
        // The type travels in the arguments bundle, which the framework restores when it recreates
        // the fragment, so onCreate can read it back.
        Bundle bundle = new Bundle();
        MyOrderListFragment fragment = new MyOrderListFragment();
        bundle.putString("fragmentType", fragmentType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments to be set, as newInstance does; a fragment built with the bare
        // constructor has none.
        mFragmentType = getArguments().getString("fragmentType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the view is built again after being destroyed, the cached view is returned as it
        // is, with no reload and no new listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_order_list, container, false);

            mRefreshLayout = view.findViewById(R.id.smart_refresh_layout);
            mMyOrderListRv = view.findViewById(R.id.my_order_list_rv);
            mLoadingView = view.findViewById(R.id.loading_view);
            headerIv = view.findViewById(R.id.header_iv);

            mActivity = getActivity();

            initRecycleView();
            // Page one with showAnim true, so progress is tied to the loading view and an empty
            // result marks it as having no data.
            findOrderList(String.valueOf(mPageNumber), LIST_TAKE_NUMBER, true);
            animationDrawable = (AnimationDrawable) headerIv.getDrawable();
            animationDrawable.start();

            mRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshLayout) {
                    // A refresh in flight will clear the list, so an appended page would mix with
                    // the new rows; the load-more is ended instead.
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.finishLoadmore();
                    } else {
                        findOrderList(String.valueOf(mPageNumber + 1), LIST_TAKE_NUMBER, false);
                    }
                }

                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // The same guard in reverse: a pending load-more would otherwise append onto
                    // the freshly cleared list.
                    if (mRefreshLayout.isLoading()) {
                        mRefreshLayout.finishRefresh();
                    } else {
                        // Reset before the request so that the total check in refreshOrderList
                        // compares against a single page.
                        mPageNumber = 1;
                        refreshOrderList(String.valueOf(mPageNumber), LIST_TAKE_NUMBER, false);
                    }
                }
            });

            // The loading view's own retry goes through refreshOrderList with showAnim true, so an
            // empty first page again marks it as having no data.
            mLoadingView.setOnRefreshListener(new SubscriberOnRefreshListener() {
                @Override
                public void refresh() {
                    mPageNumber = 1;
                    refreshOrderList(String.valueOf(mPageNumber), LIST_TAKE_NUMBER, true);
                }
            });
        }
        //缓存的rootView需要判断是否已经被加过parent
        //如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) view.getParent();
        // A view can have only one parent; adding the cached view while it still belongs to the
        // old container throws IllegalStateException.
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initRecycleView() {

        // Rows change only by mutating mOrderList in place and calling notifyDataSetChanged; the
        // list object is never replaced.
        mOrderListAdapter = new MyOrderListAdapter(mActivity, mOrderList);
        mMyOrderListRv.setLayoutManager(new WrapContentLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        mMyOrderListRv.setAdapter(mOrderListAdapter);
        mOrderListAdapter.setOnItemClickListener(new MyOrderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter and is checked against the current list
                // before it is used.
                if (mOrderList != null && mOrderList.size() > position && mOrderList.get(position) != null) {
                    Intent intent = new Intent(mActivity, OrderDetailActivity.class);
                    intent.putExtra("Order", mOrderList.get(position));
                    startActivity(intent);
                }
            }
        });
        mOrderListAdapter.setOnButtonClickListener(new MyOrderListAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(Button view, int position) {
                // Only a button whose label equals the Cancel string opens the confirmation; other
                // labels do nothing here.
                if (view.getText().equals(getString(R.string.Cancel))) {
                    AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.DialogStyle).create();
                    DialogUtils.showCustomOKCancelDialog(dialog, (String) getResources().getText(R.string.Are_you_sure_cancel_this_order), (String) getResources().getText(R.string.OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Checked again at confirm time, because the list may have been
                            // refreshed while the dialog was open.
                            if (mOrderList != null && mOrderList.size() > position && mOrderList.get(position) != null) {
                                cancelOrder(mOrderList.get(position).orderID,position);
                            }
                        }
                    });
                }
            }
        });
        mOrderListAdapter.setmOnCallClickListener(new MyOrderListAdapter.OnCallClickListener() {
            @Override
            public void onButtonClick(View view, int position) {
                if (mOrderList != null && mOrderList.size() > position && mOrderList.get(position) != null) {
                    // TextUtils.isEmpty is true for both null and an empty string, so either one
                    // leads to the hotline prompt.
                    if (TextUtils.isEmpty(mOrderList.get(position).sprinter.phoneNumber)) {
                        dialog = new AlertDialog.Builder(mActivity, R.style.DialogStyle).create();
                        DialogUtils.showCustomOKCancelDialog(dialog, (String) getResources().getText(R.string.Dial_Hotline_tips), (String) getResources().getText(R.string.Dial), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismissed before dial runs, because dial assigns a new dialog to
                                // the same field.
                                dialog.dismiss();
                                dial("012345678");
                            }
                        });
                    }else{
                         dial(mOrderList.get(position).sprinter.phoneNumber);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (animationDrawable != null) {
            animationDrawable.start();
        }

        // 5 * 60 * 1000 = 300000 ms, which is five minutes. The field starts at construction time,
        // so the first resume after creation does not refresh. autoRefresh ends in onRefresh
        // above, which reloads page one.
        if (System.currentTimeMillis() - lastUpdateTimeMillis > 5 * 60 * 1000) {
            if (mRefreshLayout != null) {
                mRefreshLayout.autoRefresh();
            }
        }

    }

    /**
     * Set by every successful load in either load method.
     */
    private long lastUpdateTimeMillis = System.currentTimeMillis();

    /**
     * requestPageNumber is a decimal string; callers pass mPageNumber + 1, or 1, converted with
     * String.valueOf.
     */
    private void findOrderList(String requestPageNumber, String requestPageSize, Boolean showAnim) {
        SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                RspOrderList rspOrderList = ResponseEntity.fromJson(response, RspOrderList.class);
                // The page counts as loaded only now, so a failed load-more asks for it again.
                mPageNumber = Integer.valueOf(requestPageNumber);
                // Appends, so the new page goes after the rows already shown.
                mOrderList.addAll(rspOrderList.rows);
                mOrderListAdapter.notifyDataSetChanged();
                mRefreshLayout.finishLoadmore();
                // hasData becomes false only for an empty reply to a request that used the loading
                // view; every other reply sets it true.
                if (showAnim && rspOrderList.rows.size() == 0) {
                    mLoadingView.hasData = false;
                } else {
                    mLoadingView.hasData = true;
                }
                // A pull or a refresh from elsewhere bypasses the loading view, so its rows lift
                // the cover here.
                if (rspOrderList.rows.size() > 0) {
                    mLoadingView.setStatue(4);
                }
                // Rows loaded so far are taken as 10 × mPageNumber. With a total of 25, page 2
                // gives 20 < 25, so load-more stays on; page 3 gives 30, so load-more is turned
                // off.
                if (rspOrderList.total > Integer.valueOf(LIST_TAKE_NUMBER) * mPageNumber) {
                    mRefreshLayout.setEnableLoadmore(true);
                } else {
                    mRefreshLayout.setEnableLoadmore(false);
                }
                lastUpdateTimeMillis = System.currentTimeMillis();
            }
        };

        ReqFindOrderList reqFindOrderList = new ReqFindOrderList();
        reqFindOrderList.pageNum = requestPageNumber;
        reqFindOrderList.pageSize = requestPageSize;
        reqFindOrderList.Type = 1;
        String findOrderListJson = new RequestDataEntity(reqFindOrderList).toString();
        // showAnim chooses which view ProgressSubscriber is given: the loading view for the first
        // load, the refresh layout for later ones.
        if (showAnim) {
            request.findOrderList(findOrderListJson, new ProgressSubscriber<>(subscriberOnNextListener, mActivity, mLoadingView));
        } else {
            request.findOrderList(findOrderListJson, new ProgressSubscriber<>(subscriberOnNextListener, mActivity, mRefreshLayout));
        }
    }

    /**
     * Sends the same request as findOrderList, but the reply replaces the rows instead of
     * appending them and ends the refresh rather than the load-more.
     */
    private void refreshOrderList(String requestPageNumber, String requestPageSize, Boolean showAnim) {
        SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                RspOrderList rspOrderList = ResponseEntity.fromJson(response, RspOrderList.class);
                // Clearing first drops every page loaded earlier, so the list then holds just this
                // page.
                mOrderList.clear();
                mOrderList.addAll(rspOrderList.rows);
                mOrderListAdapter.notifyDataSetChanged();
                mRefreshLayout.finishRefresh();
                if (showAnim && rspOrderList.rows.size() == 0) {
                    mLoadingView.hasData = false;
                } else {
                    mLoadingView.hasData = true;
                }
                // A pull or a refresh from elsewhere bypasses the loading view, so its rows lift
                // the cover here.
                if (rspOrderList.rows.size() > 0) {
                    mLoadingView.setStatue(4);
                }
                // Uses mPageNumber as the callers left it, which is 1 on every call here; with a
                // total of 12 that gives 12 > 10, so load-more is on.
                if (rspOrderList.total > Integer.valueOf(LIST_TAKE_NUMBER) * mPageNumber) {
                    mRefreshLayout.setEnableLoadmore(true);
                } else {
                    mRefreshLayout.setEnableLoadmore(false);
                }

                lastUpdateTimeMillis = System.currentTimeMillis();
            }
        };

        ReqFindOrderList reqFindOrderList = new ReqFindOrderList();
        reqFindOrderList.pageNum = requestPageNumber;
        reqFindOrderList.pageSize = requestPageSize;
        // Same request type value as in findOrderList.
        reqFindOrderList.Type = 1;
        String findOrderListJson = new RequestDataEntity(reqFindOrderList).toString();
        if (showAnim) {
            request.findOrderList(findOrderListJson, new ProgressSubscriber<>(subscriberOnNextListener, mActivity, mLoadingView));
        } else {
            request.findOrderList(findOrderListJson, new ProgressSubscriber<>(subscriberOnNextListener, mActivity, mRefreshLayout));
        }
    }

    /**
     * position is the row index at the time of the tap; the row at that index is removed once the
     * server accepts the cancellation.
     */
    public void cancelOrder(String orderID,int position) {
        SubscriberOnNextListener<Response<ResponseEntity>> subscriberOnNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                if (ResponseEntity.validate(response)) {
                    // The size check keeps remove from throwing if the list shrank while the
                    // request was out; the toast below is shown either way.
                    if (mOrderList.size() > position) {
                        mOrderList.remove(position);
                        mOrderListAdapter.notifyDataSetChanged();
                        // A Handler on the looper of the thread running onNext; after 2000 ms it
                        // broadcasts an intent with action "ui.order.OrderFragment" and type 2
                        // through BroadCastManager.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("type",2);
                                intent.setAction("ui.order.OrderFragment");
                                BroadCastManager.getInstance().sendBroadCast(mActivity,intent);
                            }
                        }, 2000);
                    }
                    ToastUtils.SingletonToastShortCenter(mActivity, getString(R.string.Order_cancelled_successfully));
                }
            }
        };
        ReqOrderID requestOrderID = new ReqOrderID();
        requestOrderID.orderID = orderID;
        String cancelOrderJson = new RequestDataEntity(requestOrderID).toString();
        // This ProgressSubscriber gets no loading view or refresh layout, unlike the list
        // requests.
        request.cancelOrder(cancelOrderJson, new ProgressSubscriber<>(subscriberOnNextListener, mActivity));
    }

    public void refreshList(){
       // Does nothing until the view is built and request is non-null; otherwise it reloads page
       // one through the refresh layout.
       if(view!=null && request!=null){
           mPageNumber = 1;
           refreshOrderList(String.valueOf(1), LIST_TAKE_NUMBER,false);
       }
    }

    /**
     * Shared by dial and the hotline prompt; each assigns a fresh dialog here before showing it.
     */
    private AlertDialog dialog;

    /**
     * Shows the number in a confirm dialog, and only its confirm button places the call.
     */
    public void dial(String phoneNumber) {
        dialog = new AlertDialog.Builder(mActivity, R.style.DialogStyle).create();
        DialogUtils.showCustomOKCancelDialog(dialog, phoneNumber, (String) getResources().getText(R.string.Dial), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // trim drops surrounding whitespace from the number before it goes into the tel:
                // URI.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber.trim()));
                // ACTION_CALL needs the CALL_PHONE permission, which from API 23 is granted at run
                // time; earlier versions grant it at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    //没有权限，申请权限，再次点击的时候才会触发
                    ActivityCompat.requestPermissions(mActivity, new String []{Manifest.permission.CALL_PHONE}, 0);
                    return;
                }
                // Reached when the permission is held or the device runs below API 23.
                startActivity(intent);
            }
        });
    }
}
