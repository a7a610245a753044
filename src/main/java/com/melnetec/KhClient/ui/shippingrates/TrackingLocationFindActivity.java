package com.melnetec.KhClient.ui.shippingrates;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.SearchLocationFilterAdapter;
import com.melnetec.KhClient.adapter.SearchLocationHistoryAdapter;
import com.melnetec.KhClient.application.JtApplication;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.component.WrapContentLinearLayoutManager;
import com.melnetec.KhClient.model.Response.RspProCityAreas;
import com.melnetec.KhClient.ui.common.CitySelectActivity;
import com.melnetec.KhClient.util.CityNameUtils;
import com.melnetec.KhClient.util.SharePreferenceUitls;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a place for the screen that started it. Extras: "type" (CitySelectActivity.ADDRESS_FROM
 * picks "Province/City"; ADDRESS_TO and ORDER_ADDRESS_FROM pick "Province/City/District") and
 * "title" (optional). An empty search box shows the history the callers keep for the type;
 * typing lists every area of the tree down to that depth whose name contains the text. A row of
 * that depth is the pick; a shallower one opens CitySelectActivity on its children. The pick is
 * returned with RESULT_OK as "CityNameSelected"; back returns nothing.
 */
public class TrackingLocationFindActivity extends BaseAppCompatActivity {

    private static final int REQUEST_CODE_BROWSE = 20014;
    private int depth;
    private EditText mSearchEt;
    private TextView mHistoryTitleTv;
    private RecyclerView mHistoryRv;
    private RecyclerView mFilterRv;
    private SearchLocationFilterAdapter mFilterAdapter;
    private List<String> mHistoryList;
    /** The rows shown, a "/" inside a name written "?@#" as the filter adapter reads it. */
    private final List<String> mFilterList = new ArrayList<>();
    /** The same rows as they are returned. */
    private final List<String> mFilterPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_location_find);
        int type = getIntent().getIntExtra("type", 0);
        depth = type == CitySelectActivity.ADDRESS_FROM ? 2 : 3;
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title_name_tv)).setText(TextUtils.isEmpty(title) ? getString(R.string.Select_location) : title);
        ((ImageButton) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchEt = findViewById(R.id.location_search_et);
        mHistoryTitleTv = findViewById(R.id.history_title_tv);
        mHistoryRv = findViewById(R.id.location_history_rv);
        mFilterRv = findViewById(R.id.location_filter_rv);

        // The callers keep the histories: the origin of the rates screen under "From", every
        // other pick under "To".
        mHistoryList = SharePreferenceUitls.getDataList(this, type == CitySelectActivity.ADDRESS_FROM ? "searchLocationFromHistory" : "searchLocationToHistory");
        SearchLocationHistoryAdapter historyAdapter = new SearchLocationHistoryAdapter(this, mHistoryList);
        historyAdapter.setOnItemClickListener(new SearchLocationHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                returnCity(mHistoryList.get(pos));
            }
        });
        mHistoryRv.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mHistoryRv.setAdapter(historyAdapter);

        mFilterAdapter = new SearchLocationFilterAdapter(this, mFilterList);
        mFilterAdapter.setOnItemClickListener(new SearchLocationFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                int level = mFilterList.get(pos).split("/").length;
                if (level == depth) {
                    returnCity(mFilterPaths.get(pos));
                } else {
                    // A province or city: browse its children; back there comes back here.
                    Intent intent = new Intent(TrackingLocationFindActivity.this, CitySelectActivity.class);
                    intent.putExtra("type", depth - 1);
                    intent.putExtra("level", level);
                    intent.putExtra("proAndCity", mFilterPaths.get(pos));
                    intent.putExtra("backImmediately", true);
                    startActivityForResult(intent, REQUEST_CODE_BROWSE);
                }
            }
        });
        mFilterRv.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mFilterRv.setAdapter(mFilterAdapter);

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showLists(s.toString().trim());
            }
        });
        showLists("");
    }

    /**
     * The history for an empty keyword, otherwise the areas matching it. The tree is read here each
     * time, so a tree that arrives after the screen opened is searched too.
     */
    private void showLists(String keyword) {
        mFilterList.clear();
        mFilterPaths.clear();
        if (keyword.length() > 0) {
            collect(JtApplication.getInstance().getProCityAreas().ProCityAreas, "", "", 1, keyword);
        }
        mFilterAdapter.notifyDataSetChanged();
        boolean history = keyword.length() == 0;
        mHistoryTitleTv.setVisibility(history && !mHistoryList.isEmpty() ? View.VISIBLE : View.GONE);
        mHistoryRv.setVisibility(history ? View.VISIBLE : View.GONE);
        mFilterRv.setVisibility(history ? View.GONE : View.VISIBLE);
    }

    /** Adds the matching areas of this level and, under each area, of the levels below it. */
    private void collect(List<RspProCityAreas.RspProCityArea> areas, String path, String shown, int level, String keyword) {
        if (areas == null || level > depth) {
            return;
        }
        List<RspProCityAreas.RspProCityArea> found = CityNameUtils.search(keyword, areas);
        for (RspProCityAreas.RspProCityArea area : areas) {
            String areaPath = path + area.Name;
            String areaShown = shown + area.Name.replace("/", "?@#");
            if (found.contains(area)) {
                mFilterPaths.add(areaPath);
                mFilterList.add(areaShown);
            }
            collect(area.ChildNodes, areaPath + "/", areaShown + "/", level + 1, keyword);
        }
    }

    private void returnCity(String city) {
        Intent intent = new Intent();
        intent.putExtra("CityNameSelected", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BROWSE && resultCode == RESULT_OK) {
            returnCity(data.getStringExtra("CityNameSelected"));
        }
    }
}
