/*
 * Searches drop points by keyword and returns the tapped one to the caller. Each text change or
 * IME search restarts at page 1 through refreshSitesByKeyword, which replaces the list. Scrolling
 * near the end calls findSitesByKeyword for the next page, which appends to it. Both methods share
 * rspDroppointList, whose rows are the very list the adapter shows, and mSubscriber, which is
 * unsubscribed before each new request and in onDestroy so that only the latest response is
 * applied. Tapping a point that has coordinates returns it as "droppoint" with RESULT_OK, and
 * finish hides the keyboard and plays the theme's close animations read in restoreAnim.
 */
package com.melnetec.KhClient.ui.nearby;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.NearbyPointListAdapter;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.component.WrapContentLinearLayoutManager;
import com.melnetec.KhClient.model.Request.ReqFineSitesByKeyword;
import com.melnetec.KhClient.model.Response.RspDroppoint;
import com.melnetec.KhClient.model.Response.RspDroppoints;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.ToastUtils;

import java.util.ArrayList;

import retrofit2.Response;

import rx.Subscriber;

public class FindSiteActivity extends BaseAppCompatActivity {
    /**
     * How near the end the last visible row must be to load more: with 30 rows, reaching position
     * 25 triggers the next page.
     */
    private final static int LIST_LAST_VISIBLE_POSITION = 5;
    /**
     * Rows per page, sent with every request and used to work out the page count.
     */
    private final static int LIST_PAGESIZE = 15;
    private final String LIST_TAKE_NUMBER = "10";

    /**
     * 1-based page of the latest request. Each new keyword resets it to 1, and the scroll listener
     * advances it.
     */
    private int pageNum = 1;
    /**
     * Animation resource ids filled by restoreAnim and used in finish; they are 0 if the theme
     * defines none.
     */
    protected int activityCloseEnterAnimation;
    protected int activityCloseExitAnimation;
    private TextView mCancleBtn;
    private ImageButton mSearchCancelBtn;
    private EditText mExpressPlaceSearchEt;

    private RecyclerView mSearchResultRv;
    private TextView titleTv;
    /**
     * Its rows list is handed to the adapter, so callbacks must change it in place with clear and
     * add; assigning a new list would leave the adapter showing the old one.
     */
    private RspDroppoints rspDroppointList = new RspDroppoints();
    private NearbyPointListAdapter nearbyPointListAdapter;
    private LinearLayoutManager manager;
    private LinearLayout mSearchBoxLl;
    /**
     * Latest search text; the scroll listener reuses it when it loads later pages.
     */
    private String keyword;
    private ImageView searchBgIv;

    //请求
    private Subscriber<Response<ResponseEntity>> mSubscriber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_site);
        titleTv = findViewById(R.id.title_name_tv);
        titleTv.setText(getResources().getText(R.string.Nearby_title));
        mCancleBtn= findViewById(R.id.cancel_btn);
        searchBgIv= findViewById(R.id.search_bg);
        mSearchCancelBtn = findViewById(R.id.express_place_search_cancel_btn);
        mSearchBoxLl = findViewById(R.id.search_box_ll);
        mExpressPlaceSearchEt = findViewById(R.id.express_place_search_et);
        mSearchResultRv = findViewById(R.id.express_place_search_result_rv);

        mCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel text and the background image both close the screen without a result.
                finish();
            }
        });
        searchBgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空搜索框
                mExpressPlaceSearchEt.setText("");
                //清空按钮消失
                mSearchCancelBtn.setVisibility(View.GONE);
            }
        });
        // The search box listeners use the adapter that initSearchResultRecycleView creates next;
        // both are ready before the user can type.
        initSearchEt();
        initSearchResultRecycleView();
        // Reads the close animation ids now, so they are set before any call to finish.
        restoreAnim();
    }





    /**
     * Loads one more page and appends it. If a page comes back empty, the whole list and total are
     * cleared instead, which also stops paging because the page count becomes 0.
     */
    private void findSitesByKeyword(int pageNum,int pageSize,String keyword) {

        SubscriberOnNextListener<Response<ResponseEntity>> callback = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> responseEntityResponse) {
                RspDroppoints msg = ResponseEntity.fromJson(responseEntityResponse, RspDroppoints.class);
                if (msg.rows.size() == 0){
                    ToastUtils.SingletonToastShortCenter(FindSiteActivity.this,getString(R.string.No_Drop_Point_Found));
                    rspDroppointList.rows.clear();
                    rspDroppointList.total = 0;
                    nearbyPointListAdapter.notifyDataSetChanged();
                }else {
                    for (int i = 0; i< msg.rows.size(); i++){
                        // Rows are appended in server order after those already shown.
                        rspDroppointList.rows.add(msg.rows.get(i));
                    }
                    // The server's total replaces the stored one and sets how many pages the
                    // scroll listener will request.
                    rspDroppointList.total = msg.total;
                    nearbyPointListAdapter.notifyDataSetChanged();
                }
            }

        };
        ReqFineSitesByKeyword reqSites = new ReqFineSitesByKeyword(pageNum,pageSize,keyword);
        RequestDataEntity body = new RequestDataEntity(reqSites);
        // The request goes out as the JSON string from RequestDataEntity.toString.
        String json = body.toString();

        //重复过滤
        dropSearchOnItsWay();
        // Kept in mSubscriber so that the next search or onDestroy can cancel it.
        mSubscriber = new ProgressSubscriber(callback, FindSiteActivity.this);
        request.findSitesByKeyword(json,mSubscriber);

    }

    //refresh list
    private void refreshSitesByKeyword(int pageNum,int pageSize,String keyword) {

        SubscriberOnNextListener<Response<ResponseEntity>> callback = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> responseEntityResponse) {
                RspDroppoints msg = ResponseEntity.fromJson(responseEntityResponse, RspDroppoints.class);
                if (msg.rows.size() == 0){
                    ToastUtils.SingletonToastShortCenter(FindSiteActivity.this,getString(R.string.No_Drop_Point_Found));
                    rspDroppointList.rows.clear();
                    rspDroppointList.total = 0;
                    nearbyPointListAdapter.notifyDataSetChanged();
                }else {
                    // Cleared first so rows from the previous keyword do not stay ahead of the new
                    // ones.
                    rspDroppointList.rows.clear();
                    for (int i = 0; i< msg.rows.size(); i++){
                        rspDroppointList.rows.add(msg.rows.get(i));
                    }
                    rspDroppointList.total = msg.total;
                    nearbyPointListAdapter.notifyDataSetChanged();
                }
            }

        };
        ReqFineSitesByKeyword reqSites = new ReqFineSitesByKeyword(pageNum,pageSize,keyword);
        RequestDataEntity body = new RequestDataEntity(reqSites);
        String json = body.toString();

        //重复过滤
        dropSearchOnItsWay();
        mSubscriber = new ProgressSubscriber(callback, FindSiteActivity.this);
        request.findSitesByKeyword(json,mSubscriber);

    }

    private void initSearchResultRecycleView() {
        manager = new WrapContentLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);


        mSearchResultRv.setLayoutManager(manager);
        // This is the only place rows is assigned; the adapter keeps this same list.
        rspDroppointList.rows = new ArrayList<>();
        nearbyPointListAdapter = new NearbyPointListAdapter(FindSiteActivity.this, rspDroppointList.rows);
        mSearchResultRv.setAdapter(nearbyPointListAdapter);
        nearbyPointListAdapter.setOnItemClickListener(new NearbyPointListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the shared rows list the adapter draws from.
                RspDroppoint droppoint = rspDroppointList.rows.get(position);
                // Only a point with non-empty latitude and longitude is returned. Otherwise a
                // toast shows and the screen closes with no result, so the caller gets
                // RESULT_CANCELED.
                if (!"".equals(droppoint.latitude) && !"".equals(droppoint.longitude)) {
                    Intent intent = new Intent();
                    intent.putExtra("droppoint", droppoint);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.ToastShortCenter(FindSiteActivity.this, getResources().getString(R.string.Cannot_Show_Droppoint));
                    finish();
                }
            }
        });
        mSearchResultRv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when scrolling comes to rest, so one fling loads at most one page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && manager.findLastVisibleItemPosition() >= manager.getItemCount() - LIST_LAST_VISIBLE_POSITION) {
                    // Page count is total / 15 rounded up. For example, a total of 40 gives 3, so
                    // pages 2 and 3 load and scrolling then stops fetching.
                    if ((rspDroppointList.total + LIST_PAGESIZE - 1) / LIST_PAGESIZE > pageNum) {
                        // Advanced before the request, so the next trigger asks for the page after
                        // this one.
                        pageNum++;
                        findSitesByKeyword(pageNum, LIST_PAGESIZE, keyword);
                    }
                }
            }

        });
    }

    private void initSearchEt() {

        // Makes the keyboard show a search action, which the editor-action listener below handles.
        mExpressPlaceSearchEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mExpressPlaceSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or a soft-left key event; event is null for plain
                // IME actions, hence the check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT)) {
                pageNum = 1;
                    keyword = mExpressPlaceSearchEt.getText().toString();
                    refreshSitesByKeyword(pageNum, LIST_PAGESIZE, keyword);

                    //隐藏输入法
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the decor view's window token, because the field's
                    // own focus state is not relied on.
                    imm.hideSoftInputFromWindow(FindSiteActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                    mSearchCancelBtn.setVisibility(View.GONE);
                }
                // Returning false leaves the action unconsumed, so the editor also runs its
                // default handling.
                return false;
            }
        });
        mExpressPlaceSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the box holds text.
                if (TextUtils.isEmpty(s)) {
                    mSearchCancelBtn.setVisibility(View.GONE);
                } else {
                    mSearchCancelBtn.setVisibility(View.VISIBLE);
                }
                keyword = mExpressPlaceSearchEt.getText().toString();
                // Each change that leaves text sends a fresh page-1 search, and
                // refreshSitesByKeyword cancels any request still running.
                if(keyword.length()>0) {
                    pageNum = 1;
                    refreshSitesByKeyword(pageNum, LIST_PAGESIZE, keyword);
                } else{
                    // A search still on its way is dropped with the text it was for.
                    dropSearchOnItsWay();
                    rspDroppointList.rows.clear();
                    rspDroppointList.total = 0;
                    nearbyPointListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Reads the theme's windowAnimationStyle, then reads the close enter and exit animation ids
     * from that style; missing entries become 0.
     */
    private void restoreAnim() {

        // copy enter/exit animation from window animation, for transition overriding to use
        int[] attrsA = new int[] { android.R.attr.windowAnimationStyle };
        TypedArray a = getTheme().obtainStyledAttributes(attrsA);
        int windowAnimationStyleResId = a.getResourceId(0, 0);
        a.recycle();
        // This second lookup needs the style id found by the first, so the order matters; each
        // TypedArray is recycled once read.
        a = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
        activityCloseEnterAnimation = a.getResourceId(0, 0);
        activityCloseExitAnimation = a.getResourceId(1, 0);
        a.recycle();
    }

    @Override
    protected void onDestroy() {
        // A search still on its way must not reach the closed screen.
        dropSearchOnItsWay();
        super.onDestroy();
    }

    /** Unsubscribes the search request still on its way, if any. */
    private void dropSearchOnItsWay() {
        if (mSubscriber != null && !mSubscriber.isUnsubscribed()) {
            mSubscriber.unsubscribe();
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard through the search box's token before the screen closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mExpressPlaceSearchEt.getWindowToken(), 0);
        super.finish();
        // Must come right after super.finish() so that this close uses the theme's close
        // animations.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

}
