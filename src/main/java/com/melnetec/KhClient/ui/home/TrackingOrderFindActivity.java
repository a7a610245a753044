/*
 * Shows the saved order-number search history and lets the user look up tracking for an entry,
 * delete one entry, or clear them all. The list stored under "searchHistory" is read in onCreate,
 * and again in onResume when ApplicationTrigger.IsNeedRefreshSearchHistoryList is set.
 * showSearchHistories fills mSearchHistoryList before initRecycleView builds the adapter on that
 * same list, so that order must hold. Tapping an entry calls getOrderTrack, which sends the number
 * and language and opens TrackingOrderActivity only when the reply has tracking details. The
 * search bar and the scan button hand off to TrackingOrderSearchActivity and CaptureActivity.
 */
package com.melnetec.KhClient.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.SearchHistoryAdapter;
import com.melnetec.KhClient.application.ApplicationTrigger;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.component.WrapContentLinearLayoutManager;
import com.melnetec.KhClient.model.Request.ReqOrderTrack;
import com.melnetec.KhClient.model.Response.RspNewOrderTrack;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.ResponseNewEntity;
import com.melnetec.KhClient.network.ResponseNewFalseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.DialogUtils;
import com.melnetec.KhClient.util.SharePreferenceUitls;
import com.melnetec.KhClient.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

public class TrackingOrderFindActivity extends BaseAppCompatActivity {

    private LinearLayout mTrackingSearchLayout;
    private ImageButton backBtn;
    private LinearLayout mScanBtn;
    private RecyclerView mSearchHistoryRv;//搜索历史
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private RspNewOrderTrack mOrderTrack;
    /**
     * Language code passed to getOrderTrack for every history tap; it is set once in onCreate.
     */
    private String language;
    private AlertDialog dialog;//弹窗
    /**
     * Newest-first, duplicate-free list of at most ten numbers shown by the adapter. The adapter
     * is built on this exact list object, so the list is cleared and refilled in place, never
     * reassigned.
     */
    private List<String> mSearchHistoryList = new ArrayList<String>();//保存搜索的历史记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_order_find);
        backBtn = findViewById(R.id.back_btn);
        mTrackingSearchLayout = findViewById(R.id.tracking_search_layout);
        mScanBtn = findViewById(R.id.scan_btn);
        mSearchHistoryRv = findViewById(R.id.search_history_list_rv);
        // A single dialog instance is reused by both the single-delete and the clear-all
        // confirmations.
        dialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        //返回
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //历史记录展示
        List<String> history = SharePreferenceUitls.getDataList(this, "searchHistory");
        showSearchHistories(history);
        //取到语言
        language = getResources().getConfiguration().locale.getLanguage();
        // The device locale is only the fallback, and a stored "language" value replaces it when
        // present.
        language = (String) SharePreferenceUitls.get(getApplicationContext(), "language", language);
        initRecycleView();
        //搜索
        mTrackingSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrackingOrderFindActivity.this, TrackingOrderSearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });
        //扫一扫
        mScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //扫一扫功能
                Intent intent = new Intent(TrackingOrderFindActivity.this, CaptureActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initRecycleView() {
        //历史搜索记录
        mSearchHistoryAdapter = new SearchHistoryAdapter(TrackingOrderFindActivity.this, mSearchHistoryList);
        mSearchHistoryRv.setLayoutManager(new WrapContentLinearLayoutManager(TrackingOrderFindActivity.this, LinearLayoutManager.VERTICAL, false));
        mSearchHistoryRv.setAdapter(mSearchHistoryAdapter);
        //item的监听
        mSearchHistoryAdapter.setOnItemClickListener(new SearchHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The position indexes mSearchHistoryList, the same list the adapter draws, so the
                // tapped row and the queried number match.
                getOrderTrack(mSearchHistoryList.get(pos), language);
            }
        });
        //倒叉的删除，单条
        mSearchHistoryAdapter.setOnDeleteClickListener(new SearchHistoryAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(View v, final int pos) {
                DialogUtils.showCustomOKCancelDialog(dialog, (String) getResources().getText(R.string.Is_Delete), (String) getResources().getText(R.string.OK), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        //删除数据
                        String number = mSearchHistoryList.remove(pos);
                        mSearchHistoryAdapter.notifyDataSetChanged();
                        //存改后的数据: every copy leaves the stored, oldest-first history
                        List<String> stored = SharePreferenceUitls.getDataList(TrackingOrderFindActivity.this, "searchHistory");
                        stored.removeAll(Collections.singleton(number));
                        SharePreferenceUitls.setDataList(TrackingOrderFindActivity.this, "searchHistory", stored);
                    }
                });

            }
        });
        //一键清除，全部
        mSearchHistoryAdapter.setOnAllClearListener(new SearchHistoryAdapter.OnAllClearListener() {
            @Override
            public void onAllClear(View v) {

                DialogUtils.showCustomOKCancelDialog(dialog, (String) getResources().getText(R.string.Clear_history_or_not), (String) getResources().getText(R.string.OK), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        //清除数据
                        mSearchHistoryList.clear();
                        // Saving the now empty display list overwrites the stored history, so any
                        // duplicates held there are dropped as well.
                        mSearchHistoryAdapter.notifyDataSetChanged();
                        //存改后的数据
                        SharePreferenceUitls.setDataList(TrackingOrderFindActivity.this, "searchHistory", mSearchHistoryList);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared flag is set, the list is rebuilt and a fresh adapter with fresh
        // listeners is attached. The flag is then reset so later resumes skip the reload.
        if (ApplicationTrigger.IsNeedRefreshSearchHistoryList) {
            List<String> history = SharePreferenceUitls.getDataList(this, "searchHistory");
            showSearchHistories(history);
            initRecycleView();
            ApplicationTrigger.IsNeedRefreshSearchHistoryList = false;
        }
    }

    //查询订单状态（网络请求）
    private void getOrderTrack(final String OrderNumber, String lang) {
        SubscriberOnNextListener<Response<Object>> callback = new SubscriberOnNextListener<Response<Object>>() {
            @Override
            public void onNext(Response<Object> response) {
                Gson gson = new Gson();
                String jsonStr = gson.toJson(response.body());
                // Failure is detected by a substring of the re-serialized body. This relies on
                // Gson's default compact output writing the key and false with no spaces.
                if (jsonStr.contains("\"success\":false")) {
                    ResponseNewFalseEntity error = gson.fromJson(jsonStr, ResponseNewFalseEntity.class);
                    ResponseNewFalseEntity.fromJson(error);
                } else {
                    ResponseNewEntity root = gson.fromJson(jsonStr, ResponseNewEntity.class);
                    mOrderTrack = ResponseNewEntity.fromJson(root, RspNewOrderTrack.class);
                    // Only a reply with at least one detail opens the tracking screen, and an
                    // empty list shows a failure toast instead.
                    if (mOrderTrack.details.size() > 0) {
                        Intent intent = new Intent(TrackingOrderFindActivity.this, TrackingOrderActivity.class);
                        intent.putExtra("OrderTrack", mOrderTrack);
                        // The number is upper-cased only in the extra passed on, while the request
                        // below sends it as it was stored.
                        intent.putExtra("OrderNumber", OrderNumber.toUpperCase());
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin, 0);
                    } else {
                        ToastUtils.ToastShortCenter(TrackingOrderFindActivity.this, getString(R.string.Check_Order_Tracking_Number_Fail));
                    }
                }
            }
        };
        ReqOrderTrack reqOrderTrack = new ReqOrderTrack();
        reqOrderTrack.billCode = OrderNumber;
        // A language code of "km" is sent as "kh", and any other code, for example "en", passes
        // through unchanged.
        reqOrderTrack.lang = "km".equals(lang) ? "kh" : lang;
        String params = reqOrderTrack.toString();
        // The callback is handed to ProgressSubscriber together with this activity, and the reply
        // is handled in onNext above.
        request.requestOrderTrack(params, new ProgressSubscriber<>(callback, this, ProgressSubscriber.DIALOGVISIBE));
    }

    /**
     * 去除重复的历史记录
     */
    private void showSearchHistories(List<String> list) {
        // Cleared first so that repeated calls from onResume replace the shown entries rather than
        // append to them.
        mSearchHistoryList.clear();
        List<String> newList = new ArrayList<>();
        // Each value keeps only its last position. For [A, B, A, C], the inner loop drops the
        // earlier A when the second one arrives, giving [B, A, C].
        for (String string : list) {
            for (int j = 0; j < newList.size(); j++) {
                if (newList.get(j).equals(string)) {
                    newList.remove(j);
                    break;
                }
            }
            newList.add(string);
        }
        //展示最新的十条历史记录
        int showHistoryItemAmount;
        // Caps the view at ten entries. An empty input gives zero, lastIndex becomes -1, and the
        // copy loop below does nothing.
        if (newList.size() > 10) {
            showHistoryItemAmount = 10;
        } else {
            showHistoryItemAmount = newList.size();
        }
        int lastIndex = newList.size() - 1;
        // Copies from the end backwards, so the most recently added entries come first. For
        // example, [B, A, C] is shown as C, A, B, and with twelve unique entries indices 11 down
        // to 2 are shown.
        for (int i = 0; i < showHistoryItemAmount; i++) {
            mSearchHistoryList.add(newList.get(lastIndex - i));
        }
    }
}
