package com.ralnotro.hub.helpers.event;

/**
 * Result or error callback for a single network request.
 */
public interface VolleyRequestListener<T> {
    void onSuccess(T result);
    void onFailure(Exception e);
}
