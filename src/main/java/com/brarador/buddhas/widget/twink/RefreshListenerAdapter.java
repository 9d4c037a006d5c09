package com.brarador.buddhas.widget.twink;

/**
 * Listener of TwinklingRefreshLayout; override only the callbacks needed.
 */
public abstract class RefreshListenerAdapter {

    /**
     * Runs when a pull or startRefresh begins a refresh; the layout stays in the refreshing state
     * until finishRefreshing is called.
     */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /**
     * Runs when load-more begins; no further load-more starts until finishLoadmore is called.
     */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
