/*
 * Fragments built on it get their view by xUtils injection instead of manual inflation.
 * showForwardAnim casts the host to BaseActivity, so such fragments must live in one, or the cast
 * throws.
 */
package com.galravio.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Inflates the fragment's @ContentView layout and binds its @ViewInject fields and @Event methods.
 */
public class BaseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    public void showForwardAnim() {
        ((BaseActivity) getActivity()).showForwardAnim();
    }
}
