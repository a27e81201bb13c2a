/*
 * Callback that reports a click on a view together with its list position.
 */
package com.ralnotro.hub.fragment.event;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
