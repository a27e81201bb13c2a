package com.ralnotro.hub.helpers.event;

import android.widget.DatePicker;

/**
 * Receives the picked date as a "yyyy-MM-dd" string.
 */
public interface OnDateSetListener {
    void onDateSet(DatePicker view, String date);
}
