/*
 * Sends one HTTP request through Volley as soon as it is constructed and hands the response body
 * string or the error to a VolleyRequestListener. Both paths build a StringRequest with no extra
 * headers. Only POST sends the params map, as form fields through getParams. Every instance adds
 * its request to one static queue, which is created lazily from the application context.
 */
package com.ralnotro.hub.helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralnotro.hub.helpers.event.VolleyRequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Fires the request from the constructor: Request.Method.POST sends POST, any other value GET.
 */
public class VolleyRequest {
    // One queue, with its worker threads, serves every request of the app.
    private static RequestQueue requestQueue;
    private Context context;
    private String reqUrl;
    private Map<String, String> reqParams;
    private VolleyRequestListener<String> mCallBack;

    public VolleyRequest(Context context, String url, int method, Map<String, String> params, VolleyRequestListener<String> callback){
        this.context = context;
        this.reqUrl = url;
        this.reqParams = params;
        this.mCallBack = callback;

        // Any method value other than POST, including PUT or DELETE, falls back to a GET.
        switch (method) {
            case Request.Method.POST:
                postRequest();
                break;
            default:
                getRequest();
        }
    }

    public void postRequest(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, this.reqUrl,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers responses on the main thread by default, so callbacks may touch
                // views.
                mCallBack.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyError extends Exception, which lets it pass to onFailure(Exception).
                mCallBack.onFailure(error);
            }
        }) {
            @Override
            protected Map<String,String> getParams() {
                // Returned as given; Volley form-encodes these pairs into the request body.
                return reqParams;
            }

            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<String, String>();
            }
        };

        getRequestQueue(this.context).add(stringRequest);
    }

    /**
     * The params map is not sent on GET, so any query values must already be in the URL.
     */
    public void getRequest(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, this.reqUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mCallBack.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mCallBack.onFailure(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<String, String>();
            }
        };

        getRequestQueue(this.context).add(stringRequest);
    }

    /**
     * Synchronized so that concurrent first calls create just one queue; the application context
     * keeps the static queue from holding an Activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }
}
