package com.dalvivex.www.friendly.fragment.basic;

import android.support.v4.app.Fragment;

/**
 * A fragment that names itself, e.g. for its transaction tag.
 */
public abstract class BaseFragment extends Fragment {

    public String getFragmentName() {
        return getClass().getSimpleName();
    }
}
