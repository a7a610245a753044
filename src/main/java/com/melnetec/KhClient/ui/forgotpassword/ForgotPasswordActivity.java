/*
 * Shows the forgot-password screen, where a user picks between resetting by phone and resetting by
 * email. onCreate inflates the layout, fills a ViewPager with the phone fragment and the email
 * fragment, and links the TabLayout to the pager so each fragment gets a tab. The back button in
 * the title bar just closes the activity, and each fragment finishes it on its own once its reset
 * succeeds.
 */
package com.melnetec.KhClient.ui.forgotpassword;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.adapter.CommonFragmentPagerAdapter;
import com.melnetec.KhClient.base.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ForgotPasswordActivity extends BaseAppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView titleTv;
    private ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_forgot_password);
        tabLayout = this.findViewById(R.id.tabLayout);
        viewPager = this.findViewById(R.id.viewpager);

        titleTv = this.findViewById(R.id.title_name_tv);
        backBtn = this.findViewById(R.id.back_btn);

        titleTv.setText(this.getResources().getText(R.string.Forgot_Password));

        // Order matters here: the phone fragment is added first, so it sits at position 0 and is
        // the page shown when the screen opens.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ForgotPasswordWithPhoneFragment());
        fragments.add(new ForgotPasswordWithEmailFragment());
        // The title array is passed in the same order as the fragment list, phone then email; keep
        // both in step when adding or reordering pages.
        final CommonFragmentPagerAdapter fragmentPagerAdapter = new CommonFragmentPagerAdapter(
                getSupportFragmentManager(), fragments,
                new String[]{getString(R.string.Phone), getString(R.string.Email)});
        viewPager.setAdapter(fragmentPagerAdapter);
        // 将TabLayout与ViewPager进行关联
        tabLayout.setupWithViewPager(viewPager);

        // The back button finishes only this activity.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
