package com.melnetec.KhClient.widget;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A page under a header: it tells which of its views scrolls.
 */
public abstract class HeaderViewPagerFragment extends Fragment {

    public abstract View getScrollableView();
}
