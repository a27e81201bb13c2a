/*
 * Gson fills the three private fields through their SerializedName keys, since there are no
 * setters. data stays an untyped Object that callers must convert themselves.
 */
package com.ralnotro.hub.model;

import com.google.gson.annotations.SerializedName;

/**
 * The API's JSON reply, filled by Gson: {"success": ..., "message": ..., "data": ...}.
 */
public class ResponseModel {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
