// Stand-in for com.android.atcc.volley.exception.VolleyError (not served): the failure that
// InputStreamVolleyRequest hands its error listener, carrying com.android.volley's error as cause.
package com.android.atcc.volley.exception;

public class VolleyError extends Exception {
    public VolleyError(Throwable cause) {
        super(cause);
    }
}
