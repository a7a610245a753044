/*
 * Shows a paged list of completed orders in a pull-to-refresh RecyclerView. The first page loads
 * when the view is first built. A pull-down, the loading view's retry, refreshList() and an
 * auto-refresh on resume after five minutes without an update each reload page 1 and replace the
 * list, while a pull-up appends the next page. mOrderList is shared by the adapter, the click
 * handlers and the result handler, and mPageNumber holds the last page that arrived. Tapping a row
 * opens its detail, and a row button either starts a reorder prefilled from that order or opens
 * rating, whose result updates the row in place.
 */
package com.melnetec.KhClient.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.MyOrderListAdapter;
import com.melnetec.KhClient.base.BaseFragment;
import com.melnetec.KhClient.component.WrapContentLinearLayoutManager;
import com.melnetec.KhClient.model.Request.ReqCreatOrder;
import com.melnetec.KhClient.model.Request.ReqFindOrderList;
import com.melnetec.KhClient.model.Response.RspOrder;
import com.melnetec.KhClient.model.Response.RspOrderList;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.network.SubscriberOnRefreshListener;
import com.melnetec.KhClient.ui.home.DeliveryOrderSubmitActivity;
import com.melnetec.KhClient.widget.LoadingView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * 我的已完成订单列表Fragment
 */

public class MyOrderCompleteListFragment extends BaseFragment {
    private  String mFragmentType;
    /**
     * Root view cached across onCreateView calls, so inflation, listener setup and the first load
     * run only once per fragment instance.
     */
    private View view;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mMyOrderListRv;
    private LoadingView mLoadingView;
    private MyOrderListAdapter mOrderListAdapter;
    private ImageView headerIv;
    private Activity mActivity;
    private AnimationDrawable animationDrawable;
    // 每页获取条数
    private final String LIST_TAKE_NUMBER = "10";

    /**
     * Backing list handed to the adapter at construction. It is only mutated in place (clear,
     * addAll, field edits) and never reassigned.
     */
    private ArrayList<RspOrder> mOrderList = new ArrayList<>();
    // 当前取第几页数据
    private int mPageNumber = 1;

    /**
     * Starts at construction time, so the first onResume does not auto-refresh. Each successful
     * load resets it.
     */
    private long lastUpdateTimeMillis = System.currentTimeMillis();

    /**
     * Stores the type under the "fragmentType" key that onCreate reads back.
     */
    public static MyOrderCompleteListFragment newInstance(String fragmentType) {
        Bundle args = new Bundle();
        MyOrderCompleteListFragment fragment = new MyOrderCompleteListFragment();
        args.putString("fragmentType", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance; without them getArguments() returns null here.
        mFragmentType = getArguments().getString("fragmentType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup is skipped when the cached view exists, so listeners are not registered twice and
        // the list is not reloaded on view recreation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_order_list, container, false);
            mRefreshLayout = view.findViewById(R.id.smart_refresh_layout);
            mMyOrderListRv = view.findViewById(R.id.my_order_list_rv);
            mLoadingView = view.findViewById(R.id.loading_view);
            headerIv = view.findViewById(R.id.header_iv);

            mActivity = getActivity();

            initRecycleView();

            // 首次进入,加载最新订单列表
            findOrderList(String.valueOf(mPageNumber), LIST_TAKE_NUMBER, true);
            // The header image's drawable must be an AnimationDrawable or this cast throws. It is
            // stopped in onPause and restarted in onResume.
            animationDrawable = (AnimationDrawable)headerIv.getDrawable();
            animationDrawable.start();

            mRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshLayout) {
                    // A load-more during a refresh would add a page onto a list that is about to
                    // be replaced. Finishing it instead releases the footer. The page number is
                    // raised once the page has arrived.
                    if(!mRefreshLayout.isRefreshing()) {
                        findOrderList(String.valueOf(mPageNumber + 1), LIST_TAKE_NUMBER, false);
                    }
                    else
                        mRefreshLayout.finishLoadmore();
                }

                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // A refresh is refused while a load-more is running; finishRefresh releases
                    // the header so the pull does not hang.
                    if(!mRefreshLayout.isLoading()) {
                        // Reset before the request because refreshOrderList's load-more check
                        // multiplies by mPageNumber, which must then describe page 1.
                        mPageNumber = 1;
                        refreshOrderList(String.valueOf(mPageNumber), LIST_TAKE_NUMBER, false);
                    }
                    else
                        mRefreshLayout.finishRefresh();
                }
            });

            // Retry from the loading view passes showAnim true, so progress goes through the
            // loading view and an empty first page marks it as having no data.
            mLoadingView.setOnRefreshListener(new SubscriberOnRefreshListener() {
                @Override
                public void refresh() {
                    mPageNumber = 1;
                    refreshOrderList(String.valueOf(mPageNumber), LIST_TAKE_NUMBER, true);
                }
            });
        }
        // A View can have only one parent, so the cached view is detached from the old container
        // before being returned for reattachment.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(animationDrawable!=null)
            animationDrawable.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(animationDrawable!=null)
            animationDrawable.start();

        // 距上次更新超过5分钟则自动刷新
        if(System.currentTimeMillis() - lastUpdateTimeMillis > 300000L) {
            // mRefreshLayout is only assigned in onCreateView. autoRefresh goes through the
            // onRefresh handler above, which resets to page 1.
            if(mRefreshLayout != null)
                mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when the rating screen is launched from a row button.
        if(requestCode == 20009)
        {
            if (Activity.RESULT_OK == resultCode) {
                // The rating screen echoes back the position it was given. The bounds check drops
                // the -1 default and any position the list no longer has.
                int index = data.getIntExtra("Position", -1);
                int rate = data.getIntExtra("Rate", 0);
                if(index >= 0 && index < mOrderList.size()) {
                    // hasRate is held as a string, so this writes "true".
                    mOrderList.get(index).hasRate = Boolean.toString(true);
                    mOrderList.get(index).sprinter.rate = String.valueOf(rate);
                    mOrderListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void initRecycleView() {
        mOrderListAdapter = new MyOrderListAdapter(mActivity, mOrderList);

        // Vertical, not reversed, with the adapter fed from mOrderList.
        mMyOrderListRv.setLayoutManager(new WrapContentLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mMyOrderListRv.setAdapter(mOrderListAdapter);

        mOrderListAdapter.setOnItemClickListener(new MyOrderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a stale position or a null entry; such taps do nothing.
                if(mOrderList != null && mOrderList.size() > position && mOrderList.get(position) != null) {
                    Intent intent = new Intent(mActivity, OrderDetailActivity.class);
                    intent.putExtra("Order", mOrderList.get(position));
                    startActivity(intent);
                }
            }
        });

        mOrderListAdapter.setOnButtonClickListener(new MyOrderListAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(Button button, int position) {
                if(mOrderList != null && mOrderList.size() > position && mOrderList.get(position) != null) {
                    // The branch is picked by comparing the button's label with string resources,
                    // so a label matching neither does nothing.
                    if (button.getText().equals(getString(R.string.Reorder))) {
                        // 重续下单
                        ReqCreatOrder reOrder = new ReqCreatOrder();
                        reOrder.sender = mOrderList.get(position).sender;
                        reOrder.senderAreaCode = mOrderList.get(position).senderAreaCode;
                        reOrder.senderPhone = mOrderList.get(position).senderPhone;
                        reOrder.senderArea = mOrderList.get(position).senderArea;
                        reOrder.senderAddr = mOrderList.get(position).senderAddr;
                        reOrder.senderPostcode = mOrderList.get(position).senderPostcode;
                        reOrder.receiver = mOrderList.get(position).receiver;
                        reOrder.receiverAreaCode = mOrderList.get(position).receiverAreaCode;
                        reOrder.receiverPhone = mOrderList.get(position).receiverPhone;
                        reOrder.receiverArea = mOrderList.get(position).receiverArea;
                        reOrder.receiverAddr = mOrderList.get(position).receiverAddr;
                        reOrder.receiverPostcode = mOrderList.get(position).receiverPostcode;
                        reOrder.goodsName = mOrderList.get(position).goodsName;
                        reOrder.productType = mOrderList.get(position).productType;
                        reOrder.weight = mOrderList.get(position).weight;
                        reOrder.note = mOrderList.get(position).note;
                        // Carries the completed order's ID so the new order refers back to it. No
                        // IDs of its own are copied.
                        reOrder.oriOrderID = mOrderList.get(position).orderID;
                        reOrder.sGoodType = mOrderList.get(position).sGoodType;

                        Intent intent = new Intent(mActivity, DeliveryOrderSubmitActivity.class);
                        // "ClassType" tells the submit screen this order is a reorder prefilled
                        // from the "Order" extra.
                        intent.putExtra("ClassType", "Reorder");
                        intent.putExtra("Order", reOrder);
                        startActivity(intent);
                    } else if (button.getText().equals(getString(R.string.Rating))) {
                        // 去评价
                        Intent intent = new Intent(mActivity, OrderRateServiceActivity.class);
                        intent.putExtra("Order", mOrderList.get(position));
                        intent.putExtra("Position", position);
                        // Started for result so onActivityResult can mark this row as rated
                        // without reloading the list.
                        startActivityForResult(intent, 20009);
                    }
                }
            }
        });
    }

    /**
     * 获取我的已完成订单列表
     * 当前是第几页
     * 获取页数
     */
    private void findOrderList(String pageNum, String pageSize, final Boolean showAnim) {
        SubscriberOnNextListener<Response<ResponseEntity>> onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                RspOrderList rspOrderList = ResponseEntity.fromJson(response, RspOrderList.class);
                // The page number advances only when a page actually arrives, so a failed
                // load-more leaves it unchanged and the next pull-up asks for the same page again.
                mPageNumber = Integer.valueOf(pageNum);

                // Appends rather than replaces; this is the load-more path, and the first load
                // starts from an empty list.
                mOrderList.addAll(rspOrderList.rows);
                mOrderListAdapter.notifyDataSetChanged();

                // Releases the load-more footer even when this call came from the first load.
                mRefreshLayout.finishLoadmore();

                // Only a loading-view request with no rows clears hasData. A pull that returns
                // nothing still sets it true.
                if(showAnim && rspOrderList.rows.size() == 0)
                    mLoadingView.hasData = false;
                else
                    mLoadingView.hasData = true;
                // A pull or a refresh from elsewhere bypasses the loading view, so its rows lift
                // the cover here.
                if(rspOrderList.rows.size() > 0) mLoadingView.setStatue(4);

                // Load-more stays on while the server reports more rows than the pages held. With
                // a total of 25, page 2 gives 25 > 20 and stays on, while page 3 gives 25 > 30 and
                // turns it off.
                if(rspOrderList.total > Integer.valueOf(LIST_TAKE_NUMBER) * mPageNumber)
                    mRefreshLayout.setEnableLoadmore(true);
                else
                    mRefreshLayout.setEnableLoadmore(false);

                lastUpdateTimeMillis = System.currentTimeMillis();
            }
        };

        ReqFindOrderList reqFindOrderList = new ReqFindOrderList();
        reqFindOrderList.pageNum = pageNum;
        reqFindOrderList.pageSize = pageSize;
        // Both load paths send the same Type, so refresh and load-more query the same order set.
        reqFindOrderList.Type = 2;

        RequestDataEntity entity = new RequestDataEntity(reqFindOrderList);
        String msgJson = entity.toString();

        // showAnim picks which widget ProgressSubscriber gets: the full loading view for the first
        // load, the refresh layout for pulls.
        if(showAnim)
            request.findOrderList(msgJson, new ProgressSubscriber(onNextListener, mActivity, mLoadingView));
        else
            request.findOrderList(msgJson, new ProgressSubscriber(onNextListener, mActivity, mRefreshLayout));
    }

    /**
     * 刷新我的已完成订单列表
     * 当前是第几页
     * 获取页数
     */
    private void refreshOrderList(String pageNum, String pageSize, final Boolean showAnim) {
        SubscriberOnNextListener<Response<ResponseEntity>> onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                RspOrderList rspOrderList = ResponseEntity.fromJson(response, RspOrderList.class);

                // Clear then addAll swaps in page 1 while keeping the list instance the adapter
                // was given.
                mOrderList.clear();
                mOrderList.addAll(rspOrderList.rows);
                mOrderListAdapter.notifyDataSetChanged();

                // Releases the pull-down header. The refresh paths do not touch mPageNumber here,
                // because callers set it to 1 before the request.
                mRefreshLayout.finishRefresh();

                if(showAnim && rspOrderList.rows.size() == 0)
                    mLoadingView.hasData = false;
                else
                    mLoadingView.hasData = true;
                // A pull or a refresh from elsewhere bypasses the loading view, so its rows lift
                // the cover here.
                if(rspOrderList.rows.size() > 0) mLoadingView.setStatue(4);

                // Here mPageNumber is 1, so this compares the total with one page. A total of 12
                // gives 12 > 10 and turns load-more on, while a total of 8 turns it off.
                if(rspOrderList.total > Integer.valueOf(LIST_TAKE_NUMBER) * mPageNumber)
                    mRefreshLayout.setEnableLoadmore(true);
                else
                    mRefreshLayout.setEnableLoadmore(false);

                lastUpdateTimeMillis = System.currentTimeMillis();
            }
        };

        ReqFindOrderList reqFindOrderList = new ReqFindOrderList();
        reqFindOrderList.pageNum = pageNum;
        reqFindOrderList.pageSize = pageSize;
        reqFindOrderList.Type = 2;

        RequestDataEntity entity = new RequestDataEntity(reqFindOrderList);
        String msgJson = entity.toString();

        // A retry from the loading view shows progress there, while pulls and refreshList show it
        // on the refresh layout.
        if(showAnim)
            request.findOrderList(msgJson, new ProgressSubscriber(onNextListener, mActivity, mLoadingView));
        else
            request.findOrderList(msgJson, new ProgressSubscriber(onNextListener, mActivity, mRefreshLayout));
    }

    /**
     * Public entry for callers outside the fragment. It does nothing until the view is built and
     * the inherited request object exists, since the handlers need both.
     */
    public void refreshList() {
        if(view != null && request != null) {
            mPageNumber = 1;
            refreshOrderList(String.valueOf(mPageNumber), LIST_TAKE_NUMBER, false);
        }
    }
}
