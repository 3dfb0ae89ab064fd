// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter: the callbacks of a pull to refresh
// (pull down) and a load more (pull up); both do nothing unless overridden.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
