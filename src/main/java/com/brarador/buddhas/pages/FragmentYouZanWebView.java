/*
 * Base for the store fragments: it inflates the layout the subclass names, finds the browser by
 * the given id, and keeps it for getWebView.
 */
package com.brarador.buddhas.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarador.buddhas.BaseFragment;
import com.youzan.androidsdkx5.YouzanBrowser;

/**
 * 有赞商城 Fragment 基类：子类给出布局和其中 YouzanBrowser 的 id。
 */
public abstract class FragmentYouZanWebView extends BaseFragment {

    private YouzanBrowser mWebView;

    protected abstract int getLayoutId();

    protected abstract int getWebViewId();

    /** 返回键交给网页后退；返回 true 表示已处理。 */
    public abstract boolean onBackPressed();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // mWebView is set only here, so getWebView returns null until the view has been created.
        mWebView = (YouzanBrowser) view.findViewById(getWebViewId());
        return view;
    }

    public YouzanBrowser getWebView() {
        return mWebView;
    }
}
