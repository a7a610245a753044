/*
 * Shows a searchable, letter-indexed list of the areas passed in the "cityRange" extra and returns
 * the tapped one to the caller as the "SelectedArea" extra with RESULT_OK. onCreate reads the
 * extras, binds the views, wires the listeners, then builds the list through loadCities. It does
 * this at once if the application-wide area data is already set, or otherwise from a one-second
 * RxJava poll on the main thread that stops itself once that data appears. The adapter field stays
 * null until loadCities runs, so the search watcher and side bar do nothing before then.
 */
package com.melnetec.KhClient.ui.common;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.CitiesSortAdapter;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.model.Response.RspProCityAreas;
import com.melnetec.KhClient.util.CitiesComparator;
import com.melnetec.KhClient.util.CityNameUtils;
import com.melnetec.KhClient.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SingleCitySelectActivity extends BaseAppCompatActivity {

    /**
     * Overwritten in onCreate by the "cityRange" extra, so it becomes null when that extra is
     * absent, and loadCities then leaves the adapter unset.
     */
    private RspProCityAreas proCityAreas = new RspProCityAreas();
    private EditText mCitySearchEt;
    private ImageButton mSearchCancelBtn;
    private ListView mCityListView;
    private CitiesComparator mCitiesComparator;
    private CitiesSortAdapter adapter;
    private TextView mCityDialog;
    private SideBar mSideBar;
    private String title = "";
    private TextView titleName;
    private ImageButton backBtn;
    private boolean backImmediately = false;
    private RelativeLayout loadingRl;
    private ImageView loadingIv;
    private AnimationDrawable animationDrawable;
    /**
     * Only assigned when onCreate has to poll, which is why onDestroy checks it for null.
     */
    private Subscription subscribe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        Intent intent = getIntent();
        // getSerializableExtra returns null for a missing key, so the title view may be set to
        // null text.
        title = (String)intent.getSerializableExtra("title");
        proCityAreas = (RspProCityAreas)intent.getSerializableExtra("cityRange");
        mCitiesComparator = new CitiesComparator();
        // initView must run before setListener, which attaches listeners to the views it finds,
        // and the comparator must exist before loadCities sorts with it.
        initView();
        setListener();
        // Readiness is judged by the application's area data, while the list itself is built from
        // the intent's "cityRange" extra.
        if(JtApplication.getInstance().getProCityAreas().ProCityAreas != null){
            loadingRl.setVisibility(View.GONE);
            loadCities();
        }else{
            // Poll every second until the application's city data is available
            subscribe = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if(JtApplication.getInstance().getProCityAreas().ProCityAreas != null) {
                                // Unsubscribing inside the tick stops later ticks, so loadCities
                                // runs once, and the check avoids unsubscribing twice.
                                if(!(subscribe.isUnsubscribed())){
                                    subscribe.unsubscribe();
                                }
                                loadingRl.setVisibility(View.GONE);
                                loadCities();
                                // What was typed while loading now filters the list.
                                mCitySearchEt.setText(mCitySearchEt.getText());
                                // Setting the text moves the cursor, so this puts it back after
                                // the last character the user typed.
                                mCitySearchEt.setSelection(mCitySearchEt.length());
                            }
                        }
                    });
        }
    }
    @Override
    protected void onDestroy() {
        // The subscription is null when data was ready at creation, and stopping it here keeps
        // ticks from touching views of a destroyed activity.
        if(subscribe!=null&&!(subscribe.isUnsubscribed())){
            subscribe.unsubscribe();
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes through the same click handler as the on-screen button, which
            // finishes the activity; the key event is still reported as unhandled.
            backBtn.performClick();
        }
        return false;
    }

    private void initView() {
        titleName = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        mCitySearchEt = findViewById(R.id.city_search_et);
        mSearchCancelBtn = findViewById(R.id.search_cancel_btn);
        mCityListView = findViewById(R.id.city_list_view);
        mCityDialog = findViewById(R.id.city_dialog);
        mSideBar = findViewById(R.id.city_sidebar);
        titleName.setText(title);
        mSideBar.setTextView(mCityDialog);
        loadingRl = findViewById(R.id.loading_rl);
        loadingIv = findViewById(R.id.iv_loading);
    }

    private void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCitySearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text.
                if (TextUtils.isEmpty(s)) {
                    mSearchCancelBtn.setVisibility(View.GONE);
                } else {
                    mSearchCancelBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No list yet: still loading, or no range came with the intent.
                if (adapter == null) {
                    return;
                }
                String keyword = mCitySearchEt.getText().toString();
                if(keyword.length() > 0){
                    // A non-empty keyword shows the CityNameUtils.search result over the full
                    // sorted list, and an empty one restores the full list. For example, clearing
                    // the field after a search brings every area back.
                    ArrayList<RspProCityAreas.RspProCityArea> releaseCityList = (ArrayList) CityNameUtils.search(keyword,proCityAreas.ProCityAreas);
                    adapter.updateListView(releaseCityList);
                }else{
                    adapter.updateListView(proCityAreas.ProCityAreas);
                }
                // Jump to the top after each change, since the old scroll position may lie past
                // the end of the new, shorter list.
                mCityListView.setSelection(0);
            }
        });
        mSearchCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button and restores the
                // full list.
                mCitySearchEt.setText("");
            }
        });
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter == null) {
                    return;
                }
                // Looks up the first entry under the touched letter; -1 means no entry starts with
                // it, so the list is left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mCityListView.setSelection(position);
                }
            }
        });
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i refers to the list currently shown, so a filtered view repeats the
                // same search to map i to its item, while with an empty keyword i indexes the
                // sorted full list directly.
                String keyword = mCitySearchEt.getText().toString();
                RspProCityAreas.RspProCityArea selectedArea;
                if(keyword.length() > 0){
                    ArrayList<RspProCityAreas.RspProCityArea> releaseCityList = (ArrayList) CityNameUtils.search(keyword,proCityAreas.ProCityAreas);
                    selectedArea = releaseCityList.get(i);
                }else{
                    selectedArea = proCityAreas.ProCityAreas.get(i);
                }
                Intent intent = new Intent();
                intent.putExtra("SelectedArea",selectedArea);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
    public void loadCities(){
        // With no range extra there is nothing to show, and the adapter stays null.
        if(proCityAreas==null)
            return;
        // Sorts the list in place, so proCityAreas.ProCityAreas itself is reordered; this is why
        // indexing it in the item click matches the adapter's positions.
        Collections.sort(proCityAreas.ProCityAreas, mCitiesComparator);
        adapter = new CitiesSortAdapter(this, proCityAreas.ProCityAreas);
        mCityListView = findViewById(R.id.city_list_view);
        mCityListView.setAdapter(adapter);

    }
}
