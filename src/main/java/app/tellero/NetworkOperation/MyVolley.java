package app.tellero.NetworkOperation;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue that every JSONRequestResponse sends through; init is called before
 * each request and makes the queue only the first time.
 */
public class MyVolley {
    private static RequestQueue mRequestQueue;

    private MyVolley() {
    }

    public static void init(Context context) {
        if (mRequestQueue == null) {
            // The application context, so the queue does not hold on to the screen that first made
            // it.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Fails at once rather than returning null when no request has called init yet.
            throw new IllegalStateException("MyVolley.init was not called");
        }
        return mRequestQueue;
    }
}
