/*
 * Looks up a parcel by its tracking number. Each edit of the box refills the list of matching
 * earlier searches from the stored history. A tap on a row, the search button or the keyboard's
 * search key sends a number to the static search method, which other screens also call. That
 * method appends the number to the stored history, asks the server, and opens the timeline screen
 * when details come back. onResume rebuilds the list, so numbers searched in the meantime show up.
 */
package com.melnetec.KhClient.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.SearchFilterAdapter;
import com.melnetec.KhClient.application.ApplicationTrigger;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.component.WrapContentLinearLayoutManager;
import com.melnetec.KhClient.model.Request.ReqOrderTrack;
import com.melnetec.KhClient.model.Response.RspNewOrderTrack;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.ResponseNewEntity;
import com.melnetec.KhClient.network.ResponseNewFalseEntity;
import com.melnetec.KhClient.network.RetrofitRequest;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.SharePreferenceUitls;
import com.melnetec.KhClient.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import retrofit2.Response;

/**
 * Search by tracking number: while the user types, the earlier searches that contain the text
 * show below (newest first); a row or the typed number is searched.
 */
public class TrackingOrderSearchActivity extends BaseAppCompatActivity {

    private EditText mSearchEt;
    private SearchFilterAdapter mSearchFilterAdapter;
    /** The adapter keeps this list instance; it is changed in place. */
    private List<String> mSearchFilterList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_order_search);
        mSearchEt = findViewById(R.id.search_et);
        RecyclerView searchFilterRv = findViewById(R.id.search_filter_rv);
        // The adapter is given mSearchFilterList itself, so showMatches must refill that list in
        // place and never replace it.
        mSearchFilterAdapter = new SearchFilterAdapter(this, mSearchFilterList);
        searchFilterRv.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchFilterRv.setAdapter(mSearchFilterAdapter);
        mSearchFilterAdapter.setOnItemClickListener(new SearchFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The row's text is searched as it stands and is appended to the history again;
                // showMatches later folds such repeats into one row.
                search(TrackingOrderSearchActivity.this, request, mSearchFilterList.get(pos), false);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTyped();
            }
        });
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key is handled here. Returning false lets other
                // actions, such as next or done, keep their default behaviour.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                searchTyped();
                return true;
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, deletes included. Clearing the box therefore lists
                // the whole history, because every string contains "".
                showMatches();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A search made from here has joined the history by the time the user comes back.
        showMatches();
    }

    private void searchTyped() {
        String number = mSearchEt.getText().toString().trim();
        // Blank or spaces-only input stops here, with no request and no history entry.
        if (number.isEmpty()) {
            ToastUtils.ToastShortCenter(this, getString(R.string.Please_enter_the_tracking_number));
            return;
        }
        search(this, request, number, false);
    }

    /** The distinct earlier searches, newest first, that contain the typed text (any case). */
    private void showMatches() {
        // Both sides are upper-cased, so the match ignores case; for example "ab1" matches
        // "AB12345".
        String text = mSearchEt.getText().toString().trim().toUpperCase();
        List<String> history = SharePreferenceUitls.getDataList(this, "searchHistory");
        // The history is stored oldest first, and reversing it puts the newest first. getDataList
        // builds a new list on each call, so the stored order is untouched.
        Collections.reverse(history);
        mSearchFilterList.clear();
        // The LinkedHashSet keeps each number once, at its first (newest) position. For example,
        // stored [A, B, C, A] reverses to [A, C, B, A] and shows A, C, B.
        for (String number : new LinkedHashSet<>(history)) {
            if (number.toUpperCase().contains(text)) {
                mSearchFilterList.add(number);
            }
        }
        mSearchFilterAdapter.notifyDataSetChanged();
    }

    /**
     * What a search does, typed or scanned: the number goes to the end of the history
     * "searchHistory" (stored oldest first, shown by TrackingOrderFindActivity) and is looked up.
     * Found, its timeline opens; otherwise a toast tells why. With finishAfter the activity closes
     * once the answer is in.
     */
    static void search(final BaseAppCompatActivity activity, RetrofitRequest client, final String number, final boolean finishAfter) {
        List<String> history = SharePreferenceUitls.getDataList(activity, "searchHistory");
        // The number is recorded before the request, so failed lookups are kept too. A repeat is
        // appended again, not moved.
        history.add(number);
        SharePreferenceUitls.setDataList(activity, "searchHistory", history);
        // Raises the app-wide flag so code reading it knows the stored history has changed.
        ApplicationTrigger.IsNeedRefreshSearchHistoryList = true;
        SubscriberOnNextListener<Response<Object>> showTrack = new SubscriberOnNextListener<Response<Object>>() {
            @Override
            public void onNext(Response<Object> response) {
                Gson gson = new Gson();
                String json = gson.toJson(response.body());
                // The body is turned back into JSON so the success flag can be tested as text.
                if (json.contains("\"success\":false")) {
                    // Throws the server's reason, which the subscriber shows.
                    ResponseNewFalseEntity.fromJson(gson.fromJson(json, ResponseNewFalseEntity.class));
                }
                RspNewOrderTrack orderTrack = ResponseNewEntity.fromJson(gson.fromJson(json, ResponseNewEntity.class), RspNewOrderTrack.class);
                // A reply with no tracking details counts as not found: it shows a toast and opens
                // no screen.
                if (orderTrack.details.isEmpty()) {
                    ToastUtils.ToastShortCenter(activity, activity.getString(R.string.Check_Order_Tracking_Number_Fail));
                    return;
                }
                Intent intent = new Intent(activity, TrackingOrderActivity.class);
                intent.putExtra("OrderTrack", orderTrack);
                // The number is passed upper-cased whatever case was typed or stored.
                intent.putExtra("OrderNumber", number.toUpperCase());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.zoomin, 0);
            }
        };
        String language = activity.getResources().getConfiguration().locale.getLanguage();
        // A stored "language" preference overrides the device language, which is used only when
        // nothing is stored.
        language = (String) SharePreferenceUitls.get(activity.getApplicationContext(), "language", language);
        ReqOrderTrack reqOrderTrack = new ReqOrderTrack();
        reqOrderTrack.billCode = number;
        // The server gets "kh" for Khmer, whose locale code is "km"; any other language goes as
        // is, e.g. "en".
        reqOrderTrack.lang = "km".equals(language) ? "kh" : language;
        client.requestOrderTrack(reqOrderTrack.toString(), new ProgressSubscriber<Response<Object>>(showTrack, activity, ProgressSubscriber.DIALOGVISIBE) {
            @Override
            public void onCompleted() {
                // Closing after super.onCompleted lets the subscriber finish first; the timeline
                // screen, if found, has already been started from onNext.
                super.onCompleted();
                if (finishAfter) {
                    activity.finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The activity also closes on failure, so finishAfter never leaves it open once an
                // answer or an error has arrived.
                super.onError(e);
                if (finishAfter) {
                    activity.finish();
                }
            }
        });
    }
}
