// Stand-in for com.android.atcc.volley.InputStreamVolleyRequest (not served): a request of
// com.android.volley 1.2.1 (queue it on a com.android.volley RequestQueue) that downloads its URL
// into the file it is given and then calls the listener with the bytes.
package com.android.atcc.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.FileOutputStream;
import java.io.IOException;

public class InputStreamVolleyRequest extends Request<byte[]> {
    private final String mOutFile;
    private final Response.Listener<byte[]> mListener;

    public InputStreamVolleyRequest(String url, String outFile, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mOutFile = outFile;
        mListener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        try (FileOutputStream out = new FileOutputStream(mOutFile)) {
            out.write(response.data);
        } catch (IOException e) {
            return Response.error(new VolleyError(e));
        }
        return Response.success(response.data, null);
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }
}
