package app.tellero.Notification;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Stores the current Firebase token under "firebaseToken" in the "pushdetails" preferences
 * whenever it is refreshed.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    SharedPreferences pushdetails;
    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        pushdetails = getSharedPreferences("pushdetails", MODE_PRIVATE);
        //Retrieve updated token with FirebaseInstanceId.getToken()
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Save the token in SharedPreferences
        SharedPreferences.Editor editor = pushdetails.edit();
        editor.putString("firebaseToken", refreshedToken);
        // apply() writes asynchronously, so a read immediately after may not see the new token on
        // disk.
        editor.apply();
        //Log it
        Log.d(TAG, "Refreshed token");
    }
}
