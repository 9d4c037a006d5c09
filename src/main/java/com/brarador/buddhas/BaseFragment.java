/*
 * Gives fragments their host as a BaseActivity, a keyboard-hiding helper and a refresh hook routed
 * to initVisibleData.
 */
package com.brarador.buddhas;

import android.app.Service;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseFragment extends Fragment {
    protected BaseActivity getBaseActivity() {
        // Throws ClassCastException if the host is not a BaseActivity, and returns null while
        // detached.
        return (BaseActivity) this.getActivity();
    }
    protected abstract void initVisibleData() ;
    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getBaseActivity().getWindow().getDecorView().getWindowToken(), 0);
    }
    public void refreshVisibleFragment(){
        initVisibleData();
    }
}
