// Stand-in for Firebase Instance ID (not served by any registry here; push messaging is a service, not rebuilt).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Each process's token is new to it, so onTokenRefresh runs once when the service is created. */
public class FirebaseInstanceIdService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs on every service creation here; Firebase calls onTokenRefresh only when the token
        // changes.
        onTokenRefresh();
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
