// Stand-in for SmartRefreshLayout 1.0.x (not served by any registry here): the calls the app makes.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();

    boolean isRefreshing();

    boolean isLoading();

    RefreshLayout setEnableLoadmore(boolean enable);

    boolean autoRefresh();
}
