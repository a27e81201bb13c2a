/*
 * Back-press hook that returns a boolean to whoever calls it.
 */
package com.ralnotro.hub.fragment.event;

public interface OnBackPressed {
    boolean onBackPressed();
}
