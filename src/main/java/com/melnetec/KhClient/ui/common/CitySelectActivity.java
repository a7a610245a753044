/*
 * Lets the user walk down the area tree and returns the chosen path. The tree comes from
 * JtApplication; if it is not loaded yet, a one-second poll waits for it and then calls
 * loadCities, which may open partway down from the "level" and "proAndCity" extras. A tap before
 * the target depth saves the current list in a preProCityAreasLv field, shows the tapped node's
 * children and appends the name to city; back can restore a saved list and trim city. A tap at the
 * target depth returns city as "CityNameSelected" with RESULT_OK.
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
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Picks a province, city or district by walking down the tree held in JtApplication's
 * ProCityAreas. level is the depth now shown (0 province, 1 city, 2 district, 3 village). type is the depth
 * at which a tap ends the screen. city collects the picked names joined by "/".
 */
public class CitySelectActivity extends BaseAppCompatActivity {

    private EditText mCitySearchEt;
    private ListView mCityListView;
    private TextView mCityDialog;
    private SideBar mSideBar;
    private ImageButton mSearchCancelBtn;
    private CitiesComparator mCitiesComparator;
    private CitiesSortAdapter adapter;
    private ImageButton backBtn;
    private TextView titleName;
    private static final String PRO_CITY_AREAS_FILE = "procityareas";
    /**
     * Holds the full list of the level now shown; search results go only to the adapter, so this
     * stays the base for filtering, tapping and saving.
     */
    private RspProCityAreas proCityAreas = new RspProCityAreas();
    /**
     * Saved lists of levels 0, 1 and 2, stored when the user steps below them so back can show
     * them again.
     */
    private RspProCityAreas preProCityAreasLv0 = new RspProCityAreas();
    private RspProCityAreas preProCityAreasLv1 = new RspProCityAreas();
    private RspProCityAreas preProCityAreasLv2 = new RspProCityAreas();
    private String city = "";
    private String preCity = "";
    private int type;
    private int level;
    public static int ADDRESS_FROM = 1;
    public static int ADDRESS_TO = 2;
    public static int ORDER_ADDRESS_FROM = 3;
    private RelativeLayout loadingRl;
    private ImageView loadingIv;
    private AnimationDrawable animationDrawable;
    /**
     * The poll that waits for the area data, kept so it can be stopped once the data arrives or
     * when the screen is destroyed.
     */
    private Subscription subscribe;
    /**
     * When true, back closes the screen at any level instead of going up one.
     */
    private boolean backImmediately = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        Intent intent = getIntent();
        // type is read as a boxed extra and unboxed to int; level defaults to 0 when absent, and
        // loadCities reads it again.
        type = (int) intent.getSerializableExtra("type");
        level = getIntent().getIntExtra("level", 0);//省级
        if (intent.getSerializableExtra("backImmediately") != null) {
            backImmediately = (boolean) intent.getSerializableExtra("backImmediately");
        }
        mCitiesComparator = new CitiesComparator();
        initView();
        setListener();
        if (JtApplication.getInstance().getProCityAreas().ProCityAreas != null) {
            loadingRl.setVisibility(View.GONE);
            loadCities();
        } else {
            //每隔1s检查一次数据是否已加载
            subscribe = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if (JtApplication.getInstance().getProCityAreas().ProCityAreas != null) {
                                // Stopping the poll first keeps a later tick from building the
                                // list a second time.
                                if (!subscribe.isUnsubscribed()) {
                                    subscribe.unsubscribe();
                                }
                                loadingRl.setVisibility(View.GONE);
                                loadCities();
                                // What was typed while loading now filters the list.
                                mCitySearchEt.setText(mCitySearchEt.getText());
                                mCitySearchEt.setSelection(mCitySearchEt.length());
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the poll so its callback never touches the views of a destroyed screen.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key runs the same handler as the on-screen back button, so it follows
        // the same rules: go up one level or close.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backBtn.performClick();
                break;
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
        // The title starts at province; loadCities changes it when the screen opens at a lower
        // level.
        titleName.setText(getText(R.string.Province));
        // 设置右侧字母提示框
        mSideBar.setTextView(mCityDialog);
        loadingRl = findViewById(R.id.loading_rl);
        loadingIv = findViewById(R.id.iv_loading);
    }

    private void setListener() {
        //返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backImmediately) {
                    finish();
                } else {
                    // With backImmediately set, at province level, or while the list is still
                    // loading, back closes without a result.
                    if (level == 0 || adapter == null) {
                        finish();
                    } else if (level > 0) {
                        if (level == 1) {
                            titleName.setText(getText(R.string.Province));
                            // Each restore copies the saved list, so later sorting or replacing of
                            // proCityAreas leaves the saved list intact for another back.
                            proCityAreas.ProCityAreas = new ArrayList<RspProCityAreas.RspProCityArea>(preProCityAreasLv0.ProCityAreas);
                        } else if (level == 2) {
                            titleName.setText(getText(R.string.City));
                            proCityAreas.ProCityAreas = new ArrayList<RspProCityAreas.RspProCityArea>(preProCityAreasLv1.ProCityAreas);
                        } else if (level == 3) {
                            titleName.setText(getText(R.string.District));
                            proCityAreas.ProCityAreas = new ArrayList<RspProCityAreas.RspProCityArea>(preProCityAreasLv2.ProCityAreas);
                        }
                        level--;
                        // city drops its last name: "P/C/" becomes "P/", "P/" becomes "".
                        city = city.substring(0, city.lastIndexOf('/', city.length() - 2) + 1);
                        // The restored level is shown in full even if search text is still in the
                        // box; the next edit filters it.
                        adapter.updateListView(proCityAreas.ProCityAreas);
                    }
                }
            }
        });
        //输入改变监听
        mCitySearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mSearchCancelBtn.setVisibility(View.GONE);
                } else {
                    mSearchCancelBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // No list yet while the area data loads.
                if (adapter == null) {
                    return;
                }
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据后的列表
                String filterStr = mCitySearchEt.getText().toString();
                if (filterStr.length() > 0) {
                    List<RspProCityAreas.RspProCityArea> tmpListData = CityNameUtils.search(filterStr, proCityAreas.ProCityAreas);
                    adapter.updateListView((ArrayList<RspProCityAreas.RspProCityArea>) tmpListData);
                } else {
                    adapter.updateListView(proCityAreas.ProCityAreas);
                }
                // Scrolls to the top so the first match is in view.
                mCityListView.setSelection(0);
            }
        });

        //清除搜索文本按钮
        mSearchCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCitySearchEt.setText("");
            }
        });

        // 设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter == null) {
                    return;
                }
                // getPositionForSection gives the first row under the touched letter, or -1 when
                // no row has it, in which case the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mCityListView.setSelection(position);
                }
            }
        });

        // 为listview的listItem设置点击监听
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list as displayed, so when search text is present the same
                // search is run again to find which item was tapped.
                String filterStr = mCitySearchEt.getText().toString();
                List<RspProCityAreas.RspProCityArea> tmpListData = new RspProCityAreas().ProCityAreas;
                String cityName = "";
                if (filterStr.length() > 0) {
                    tmpListData = CityNameUtils.search(filterStr, proCityAreas.ProCityAreas);
                    cityName = tmpListData.get(position).Name;
                    // Clearing the box fires afterTextChanged, which shows the full current level
                    // again before the step below replaces it.
                    mCitySearchEt.setText("");
                } else {
                    cityName = (proCityAreas.ProCityAreas.get(position)).Name;
                }
                // Before the target depth a tap steps down; at the target depth it ends the
                // screen. Example: with type 1, a tap at level 0 shows that province's cities, and
                // a tap on a city there returns "Province/City".
                if (level != type) {
                    preCity = city;
                    if (level == 0) {
                        titleName.setText(getText(R.string.City));
                        // Copy the level being left so back can restore it.
                        preProCityAreasLv0.ProCityAreas = new ArrayList<RspProCityAreas.RspProCityArea>(proCityAreas.ProCityAreas);
                    } else if (level == 1) {
                        titleName.setText(getText(R.string.District));
                        preProCityAreasLv1.ProCityAreas = new ArrayList<RspProCityAreas.RspProCityArea>(proCityAreas.ProCityAreas);
                    } else if (level == 2) {
                        // No title change here, so the title stays District one level lower.
                        preProCityAreasLv2.ProCityAreas = new ArrayList<RspProCityAreas.RspProCityArea>(proCityAreas.ProCityAreas);
                    }
                    level++;
                    if (filterStr.length() > 0) {
                        // Under a filter the list becomes the filtered one, so position below
                        // points at the tapped item; the saved list above was taken before this
                        // swap and holds the full level.
                        proCityAreas.ProCityAreas = (ArrayList<RspProCityAreas.RspProCityArea>)tmpListData;
                    }
                    for (RspProCityAreas.RspProCityArea proCityArea : proCityAreas.ProCityAreas) {
                        if (cityName.equals(proCityArea.Name)) {//此处不应该偏移，因为当前列表显示的已经是过滤后的列表了，所以不需要再偏移
                            // The loop only checks that the tapped name is present; the child list
                            // itself is taken by position.
                            proCityAreas.ProCityAreas = proCityAreas.ProCityAreas.get(position).ChildNodes;
                            // Each step adds a trailing slash, e.g. "P/" then "P/C/". The final
                            // pick below adds none, giving "P/C/D".
                            city += cityName + "/";
                            break;
                        }
                    }
                    // Sorting is in place on the tapped node's own ChildNodes list, which belongs
                    // to the loaded tree, so the tree keeps this order.
                    Collections.sort(proCityAreas.ProCityAreas, mCitiesComparator);

                    adapter.updateListView(proCityAreas.ProCityAreas);
                } else {
                    // The last name gets no slash. Example: with type 0, a tap on a province
                    // returns just its name.
                    city += cityName;
                    Intent intent = new Intent();
                    intent.putExtra("CityNameSelected", city);
                    CitySelectActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }


    public void loadCities() {
        // Covers the late call from the poll as well as the direct one; with no data nothing is
        // built and the adapter stays null.
        if (JtApplication.getInstance().getProCityAreas().ProCityAreas == null) {
            return;
        }
        // A copy of the top list, so sorting and reassigning here do not reorder the application's
        // own top-level list.
        proCityAreas.ProCityAreas = new ArrayList<RspProCityAreas.RspProCityArea>(JtApplication.getInstance().getProCityAreas().ProCityAreas);
        // Read again so loadCities sets the start depth itself; it is reset to 0 below when the
        // given path does not match.
        level = getIntent().getIntExtra("level", 0);//默认省级
        if (level == 2) {
            // Example: "P/C" splits into two names; the province list and P's city list are saved
            // so back can climb to them, and C's districts are shown with city set to "P/C/".
            String proAndCity = getIntent().getStringExtra("proAndCity");
            if (!TextUtils.isEmpty(proAndCity)) {
                String[] strings = proAndCity.split("/");
                if (strings.length == 2) {
                    /**当前level的上一级列表数据缓存*/
                    preCity = strings[0];
                    city = proAndCity + "/";
                    Collections.sort(proCityAreas.ProCityAreas, mCitiesComparator);
                    preProCityAreasLv0.ProCityAreas = new ArrayList<RspProCityAreas.RspProCityArea>(proCityAreas.ProCityAreas);//省级列表数据缓存
                    for (RspProCityAreas.RspProCityArea proCityArea : proCityAreas.ProCityAreas) {//遍历省级列表
                        if (strings[0].equals(proCityArea.Name)) {
                            Collections.sort(proCityArea.ChildNodes, mCitiesComparator);
                            // Kept as the node's own list, not a copy; back copies it when
                            // restoring.
                            preProCityAreasLv1.ProCityAreas = proCityArea.ChildNodes;//市级列表数据缓存
                            for (RspProCityAreas.RspProCityArea cityAreasArea : proCityArea.ChildNodes) {
                                if (strings[1].equals(cityAreasArea.Name)) {
                                    proCityAreas.ProCityAreas = cityAreasArea.ChildNodes;
                                    Collections.sort(proCityAreas.ProCityAreas, mCitiesComparator);
                                    adapter = new CitiesSortAdapter(this, proCityAreas.ProCityAreas);
                                    mCityListView = findViewById(R.id.city_list_view);
                                    mCityListView.setAdapter(adapter);
                                    titleName.setText(getText(R.string.District));
                                    // Returning here skips the fallback below; a wrong part count,
                                    // an empty path or an unknown name drops through to the full
                                    // province list.
                                    return;
                                }
                            }
                        }
                    }
                }
            }

        } else if (level == 1) {
            String proAndCity = getIntent().getStringExtra("proAndCity");
            if (!TextUtils.isEmpty(proAndCity)) {
                String[] strings = proAndCity.split("/");
                // Example: "P" gives one part, so P's cities are shown at level 1 with city "P/".
                if (strings.length == 1) {
                    /**当前level的上一级列表数据缓存*/
                    preCity = strings[0];
                    city = proAndCity + "/";
                    Collections.sort(proCityAreas.ProCityAreas, mCitiesComparator);
                    preProCityAreasLv0.ProCityAreas = new ArrayList<RspProCityAreas.RspProCityArea>(proCityAreas.ProCityAreas);//省级列表数据缓存
                    for (RspProCityAreas.RspProCityArea proCityArea : proCityAreas.ProCityAreas) {//遍历省级列表
                        if (strings[0].equals(proCityArea.Name)) {
                            proCityAreas.ProCityAreas = proCityArea.ChildNodes;
                            Collections.sort(proCityAreas.ProCityAreas, mCitiesComparator);
                            adapter = new CitiesSortAdapter(this, proCityAreas.ProCityAreas);
                            mCityListView = findViewById(R.id.city_list_view);
                            mCityListView.setAdapter(adapter);
                            titleName.setText(getText(R.string.City));
                            return;
                        }
                    }
                }
            }
        }
        // The full province list: the path starts afresh at the top.
        level = 0;
        city = "";
        // 根据a-z进行排序源数据
        Collections.sort(proCityAreas.ProCityAreas, mCitiesComparator);
        adapter = new CitiesSortAdapter(this, proCityAreas.ProCityAreas);
        mCityListView = findViewById(R.id.city_list_view);
        mCityListView.setAdapter(adapter);
    }
}
