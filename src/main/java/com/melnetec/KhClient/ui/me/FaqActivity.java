/*
 * Shows a paged FAQ list fetched from the server in the device's language, with pull-to-refresh
 * and load-more. onCreate wires the views and requests the first page. findHelpList appends later
 * pages, and refreshHelpList reloads from page 1 and replaces the rows. Both request methods share
 * pageNumber, the 20-row page size and faqRowsList. The adapter holds that list by reference, so
 * rows are changed in place and the adapter is then notified. After each response the load-more
 * switch is recomputed from the server's total count.
 */
package com.melnetec.KhClient.ui.me;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.FaqAdapter;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.component.WrapContentLinearLayoutManager;
import com.melnetec.KhClient.model.Request.ReqFindHelp;
import com.melnetec.KhClient.model.Response.RspFaq;
import com.melnetec.KhClient.model.Response.RspFaqRow;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.network.SubscriberOnRefreshListener;
import com.melnetec.KhClient.widget.LoadingView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

import retrofit2.Response;

public class FaqActivity extends BaseAppCompatActivity {
    //最大条目数
    private final String LIST_TAKE_NUMBER = "20";
    //页码
    private int pageNumber = 1;
    //UI
    private SmartRefreshLayout refreshLayout;
    private LoadingView loadingView;
    private ImageView headerIv,backIvBtn;
    private RecyclerView faqListRv;
    private TextView titleTv;
    // 为该活动设置AnimationDrawable
    private AnimationDrawable animationDrawable;
    //Adapter
    private FaqAdapter faqAdapter;
    //数据
    private ArrayList<RspFaqRow> faqRowsList = new ArrayList<>();
    /**
     * Language code of the configured locale, read once in onCreate and sent with every FAQ
     * request.
     */
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取配置
        Resources resources = getResources();//获得res资源对象s
        Configuration config = resources.getConfiguration();//获得设置对象
        language = config.locale.getLanguage();

        setContentView(R.layout.activity_faq);

        backIvBtn = findViewById(R.id.back_btn);
        titleTv = findViewById(R.id.title_name_tv);

        backIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv.setText("FAQ");

        refreshLayout = findViewById(R.id.smart_refresh_layout);
        headerIv = findViewById(R.id.header_iv);
        faqListRv = findViewById(R.id.faq_list_rv);

        loadingView = findViewById(R.id.loading_view);

        // The header image's drawable must be an AnimationDrawable or this cast throws; the header
        // animation starts as soon as the screen is built.
        animationDrawable = (AnimationDrawable) headerIv.getDrawable();
        animationDrawable.start();

        // The adapter receives faqRowsList itself, so what it displays after notifyDataSetChanged
        // is whatever the addAll and clear calls in the response handlers leave in that list.
        faqAdapter = new FaqAdapter(this,faqRowsList);
        faqListRv.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        faqListRv.setAdapter(faqAdapter);

        // The first page is loaded in dialog mode through loadingView, so an empty first page can
        // mark the screen as having no data.
        findHelpList(String.valueOf(pageNumber),LIST_TAKE_NUMBER,true);

        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more is skipped while a refresh is running, so a page-1 reload and an
                // append never overlap; the load-more spinner is closed instead.
                if (!refreshLayout.isRefreshing()){
                    // The page counter moves forward before the request, and the load-more check
                    // in the response uses this new value.
                    pageNumber = pageNumber + 1;
                    findHelpList(String.valueOf(pageNumber),LIST_TAKE_NUMBER,false);
                }else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh reloads page 1 unless a load-more is running. Otherwise the
                // refresh spinner is just closed.
                if (!refreshlayout.isLoading()) {
                    pageNumber = 1;
                    refreshHelpList(String.valueOf(pageNumber),LIST_TAKE_NUMBER,false);
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });

        // A retry from loadingView repeats the page-1 reload in dialog mode, replacing whatever
        // rows are shown.
        loadingView.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                pageNumber = 1;
                refreshHelpList(String.valueOf(pageNumber), LIST_TAKE_NUMBER, true);
            }
        });
    }

    //查询
    private void findHelpList(String pageNum , String pageSize , Boolean isUseDialog){
        // Appends the response rows, closes the load-more spinner, and updates hasData and the
        // load-more switch.
        SubscriberOnNextListener<Response<ResponseEntity>> nextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                RspFaq rspFaq = ResponseEntity.fromJson(response,RspFaq.class);
                faqRowsList.addAll(rspFaq.rows);
                faqAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadmore();
                // hasData only becomes false in dialog mode with zero rows; an empty later page
                // still leaves it true.
                if (isUseDialog){
                    if (rspFaq.rows.size() == 0){
                        loadingView.hasData = false;
                    }else {
                        loadingView.hasData = true;
                    }
                }else {
                    loadingView.hasData = true;
                }
                //判断是否可以加载
                if (rspFaq.total > Integer.valueOf(LIST_TAKE_NUMBER) * pageNumber){
                    // Load-more stays on while the server total exceeds the rows requested so far
                    // at 20 per page. With a total of 45, page 2 covers 40 and keeps it on, and
                    // page 3 covers 60 and turns it off.
                    refreshLayout.setEnableLoadmore(true);
                }else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        };
        ReqFindHelp reqFindHelp = new ReqFindHelp();
        reqFindHelp.pageNum = pageNum;
        reqFindHelp.pageSize = pageSize;
        reqFindHelp.lang = language;
        String requestData = new RequestDataEntity(reqFindHelp).toString();
        // Dialog mode hands loadingView to ProgressSubscriber; otherwise refreshLayout is passed.
        if (isUseDialog) {
            request.findHelp(requestData, new ProgressSubscriber<>(nextListener, FaqActivity.this, loadingView));
        }else {
            request.findHelp(requestData, new ProgressSubscriber<>(nextListener, FaqActivity.this, refreshLayout));
        }
    }

    /**
     * Sends the same request as findHelpList, but the response replaces the list instead of
     * appending, and it closes the refresh spinner rather than the load-more one.
     */
    private void refreshHelpList(String pageNum , String pageSize , Boolean isUseDialog){
        SubscriberOnNextListener<Response<ResponseEntity>> nextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> response) {
                RspFaq rspFaq = ResponseEntity.fromJson(response,RspFaq.class);
                // Clearing before addAll drops rows from earlier pages, so after a reload only
                // page 1 is shown, matching pageNumber being reset to 1.
                faqRowsList.clear();
                faqRowsList.addAll(rspFaq.rows);
                faqAdapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                if (isUseDialog){
                    if (rspFaq.rows.size() == 0){
                        loadingView.hasData = false;
                    }else {
                        loadingView.hasData = true;
                    }
                }else {
                    loadingView.hasData = true;
                }
                //判断是否可以加载
                if (rspFaq.total > Integer.valueOf(LIST_TAKE_NUMBER) * pageNumber){
                    // With pageNumber back at 1, any total above 20 re-enables load-more.
                    refreshLayout.setEnableLoadmore(true);
                }else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        };
        ReqFindHelp reqFindHelp = new ReqFindHelp();
        reqFindHelp.pageNum = pageNum;
        reqFindHelp.pageSize = pageSize;
        reqFindHelp.lang = language;
        String requestData = new RequestDataEntity(reqFindHelp).toString();
        if (isUseDialog) {
            request.findHelp(requestData, new ProgressSubscriber<>(nextListener, FaqActivity.this, loadingView));
        }else {
            request.findHelp(requestData, new ProgressSubscriber<>(nextListener, FaqActivity.this, refreshLayout));
        }
    }

}
