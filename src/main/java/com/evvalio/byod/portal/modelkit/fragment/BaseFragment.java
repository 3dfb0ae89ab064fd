/*
 * Base fragment with a findViewById shortcut that looks up an id in the fragment's own view,
 * returning null until that view exists.
 */
package com.evvalio.byod.portal.modelkit.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base 类
 */
public class BaseFragment extends Fragment {
    /**
     * 简化Fragment中 findviewById
     */
    protected final View findViewById(int id) {
        return getView() != null ? getView().findViewById(id) : null;
    }
}
