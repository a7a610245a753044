package com.melnetec.KhClient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.ui.home.HomeFragment;
import com.melnetec.KhClient.ui.me.MeFragment;
import com.melnetec.KhClient.ui.nearby.NearbyFragment;
import com.melnetec.KhClient.ui.order.OrderFragment;
import com.melnetec.KhClient.ui.shippingrates.ShippingRatesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the tabs along the bottom, each a fragment made once and then shown or
 * hidden, so each keeps its state and is resumed with this screen.
 */
public class MainActivity extends BaseAppCompatActivity {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    private LinearLayout tabBar;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabBar = findViewById(R.id.main_tab_bar);
        addTabs();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            // Rebuilt from saved state (a rotation, say), the fragment manager holds the tabs again.
            Fragment restored = savedInstanceState == null ? null : getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored == null) {
                transaction.add(R.id.main_container, fragments.get(i), "tab" + i);
            } else {
                fragments.set(i, restored);
            }
            transaction.hide(fragments.get(i));
        }
        transaction.commitNow();
        select(0);
    }

    /**
     * The tabs in their order: Home, Nearby, Shipping rates, My orders, Me.
     */
    private void addTabs() {
        addTab(new HomeFragment(), R.string.Home_title);
        addTab(new NearbyFragment(), R.string.Nearby_title);
        addTab(new ShippingRatesFragment(), R.string.Shipping_rates);
        addTab(new OrderFragment(), R.string.My_Order);
        addTab(new MeFragment(), R.string.Me);
    }

    /**
     * Back leaves the app as Home does: what lies beneath (SplashActivity, for a guest) is not a
     * screen to return to.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    private void addTab(Fragment fragment, int title) {
        final int index = fragments.size();
        fragments.add(fragment);
        TextView tab = (TextView) getLayoutInflater().inflate(R.layout.main_tab_item, tabBar, false);
        tab.setText(title);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        tabBar.addView(tab);
        tabs.add(tab);
    }

    private void select(int index) {
        if (index == current || index >= fragments.size()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments.get(current));
        }
        transaction.show(fragments.get(index)).commitNow();
        current = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(ContextCompat.getColor(this, i == index ? R.color.colorRed : R.color.colorHint));
        }
    }
}
