// Stand-in for com.android.atcc.volley.Response (not served): the two callbacks of
// InputStreamVolleyRequest.
package com.android.atcc.volley;

import com.android.atcc.volley.exception.VolleyError;

public class Response {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
