/*
 * Base fragment whose helpers forward progress calls to the host BaseActivity and show short
 * snackbars.
 */
package com.lorsavex.android.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorsavex.android.R;

public class BaseFragment extends Fragment {

    /**
     * The host must be a BaseActivity, or the cast throws ClassCastException.
     */
    public void showProgress() {
        ((BaseActivity)getActivity()).showCancelableLoading();
    }

    public void showSnackbar(int message) {
        // Needs a created view: getView is null before onCreateView and after the view is
        // destroyed.
        View v = getView().findViewById(R.id.coordinator_layout);
        if (v == null) {
            return;
        }
        Snackbar.make(v, message, Snackbar.LENGTH_SHORT).show();
    }

    public void hideProgress() {
        ((BaseActivity)getActivity()).hideLoading();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
