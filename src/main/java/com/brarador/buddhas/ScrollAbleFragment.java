/*
 * onCreateView runs initVariables and then initViews on the first call only. It then either posts
 * initData after the setForceLoad delay or runs it at once if the page is visible. Each later
 * setUserVisibleHint(true) runs initData again once a view exists, so initData can run several
 * times.
 */
package com.brarador.buddhas;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarador.buddhas.widget.ScrollableHelper;

/**
 * 可滚动的选项卡 Fragment 基类：视图只建一次（initVariables → initViews），
 * 数据在可见时（lazyLoad）或 setForceLoad 指定的延时后（initData）加载。
 */
public abstract class ScrollAbleFragment extends Fragment implements ScrollableHelper.ScrollableContainer {

    /**
     * Left for subclasses; nothing here reads it.
     */
    protected long lastRefreshTime = 0;
    private boolean isForceLoad = false;
    private int forceDelay = 0;
    private View mRootView = null;

    public abstract void initVariables(Bundle bundle);

    protected abstract View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();

    /**
     * Takes effect only if called before the first onCreateView; the delay is in milliseconds.
     */
    public void setForceLoad(boolean forceLoad, int delay) {
        isForceLoad = forceLoad;
        forceDelay = delay;
    }

    protected BaseActivity getBaseActivity() {
        // Throws ClassCastException when the host activity is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view may still be attached to its old parent. It is detached
        // first, because a view can have only one parent and adding it again would throw.
        if (mRootView == null) {
            initVariables(getArguments() != null ? getArguments() : new Bundle());
            mRootView = initViews(inflater, container, savedInstanceState);
            if (isForceLoad) {
                // Posted on a Handler for the current thread. isAdded is checked because the
                // fragment may have been detached during the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) initData();
                    }
                }, forceDelay);
            } else if (getUserVisibleHint()) {
                initData();
            }
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView, so lazyLoad itself checks for a view.
        if (isVisibleToUser) lazyLoad();
    }

    /** 当前页可见时由宿主调用：视图已建好才加载。 */
    public void lazyLoad() {
        if (mRootView != null && isAdded()) initData();
    }
}
