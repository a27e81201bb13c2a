package com.ralnotro.hub.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: mContext is the host Activity, set on attach, before onCreateView.
 */
public class BaseFragment extends Fragment {
    protected Activity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast holds only when the host is an Activity; any other host throws
        // ClassCastException.
        mContext = (Activity) context;
    }
}
