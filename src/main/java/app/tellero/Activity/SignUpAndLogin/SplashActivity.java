/*
 * Shows the launch screen and then routes the user to the first real screen, based on the session
 * saved in the logindetails preferences. onCreate closes the activity when automatic time is off.
 * Otherwise checkInternet either shows a retry snackbar or starts a thread that fades the logo,
 * waits three seconds and calls setUpScreen. setUpScreen picks the next activity from the
 * access_token, message and verified entries; SignupActivity writes the first two.
 */
package app.tellero.Activity.SignUpAndLogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Activity.VendorDetails.PersonalInfoActivity;
import app.tellero.Activity.VendorDetails.UnverifiedDetails;
import app.tellero.R;

import com.google.android.material.snackbar.Snackbar;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences logindetails;
    ImageView splash_logo;
    LinearLayout llMain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_splash);

        logindetails=getSharedPreferences("logindetails",MODE_PRIVATE);
        splash_logo=findViewById(R.id.splash_logo);
        llMain=findViewById(R.id.llMain);

        // Automatic date and time must be turned on
        if(!isTimeAutomatic(this))
        {
            Toast.makeText(this,"Please turn on auto date time",Toast.LENGTH_SHORT).show();
            // finish plus return ends onCreate here, so no network check or navigation follows.
            finish();
            return;
        }
        checkInternet();
    }

    public void checkInternet()
    {
        if(isInternetConnected(this))
        {
            // starting thread
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {

                        //Animation
                        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                        runOnUiThread(() -> splash_logo.startAnimation(myAnim));  // Show the splash for 3 seconds, then open the next page
                        // sleep runs on this worker thread, so the UI thread stays free to play
                        // the fade animation.
                        sleep(3000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {

                        // Placed in finally so that navigation still happens if the sleep is
                        // interrupted; it runs on the worker thread.
                        setUpScreen();
                    }
                }
            };

            thread.start();
        }
        else
        {
            // LENGTH_INDEFINITE keeps the snackbar up until RETRY is tapped, which runs this same
            // check again.
            Snackbar.make(llMain, "No internet connection!", Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkInternet();
                }
            }).show();
        }
    }


    void setUpScreen()
    {
        // The order of checks matters. No token opens CreateAccountActivity; a token with no
        // message opens LoginActivity; incomplete opens PersonalInfoActivity; complete opens
        // DashboardActivity only when verified is true, and UnverifiedDetails otherwise. Any other
        // message value opens nothing and leaves the splash showing. For example, right after
        // signup the token is set and message is incomplete, so PersonalInfoActivity opens.
        if(logindetails.getString("access_token","").equalsIgnoreCase(""))
        {
            startActivity(new Intent(this, CreateAccountActivity.class));
            finish();

        }
        else if(logindetails.getString("message","").equalsIgnoreCase(""))
        {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        else
        {
            if(logindetails.getString("message","").equalsIgnoreCase("incomplete"))
            {
                startActivity(new Intent(this, PersonalInfoActivity.class));
                finish();

            }
            else if(logindetails.getString("message","").equalsIgnoreCase("complete"))
            {
                if(logindetails.getString("verified","").equalsIgnoreCase("true"))
                {

                    startActivity(new Intent(this, DashboardActivity.class));
                    finish();
                }
                else
                {
                    startActivity(new Intent(this, UnverifiedDetails.class));
                    finish();
                }


            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only on request code 101 and continues only when the first two results are granted.
        // If fewer than two results arrive, the index throws and is caught, so nothing happens.
        if (requestCode == 101) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    setUpScreen();
                }
                else {
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static boolean isInternetConnected(Context pContext) {
        final ConnectivityManager connMgr = (ConnectivityManager) pContext
                .getSystemService(CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobile = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // True when either Wi-Fi or mobile data reports connected; other network types are not
        // checked.
        return wifi != null && wifi.isConnected() || mobile != null && mobile.isConnected();
    }

    boolean isTimeAutomatic(Context c) {
        // Reads the global AUTO_TIME setting and treats a missing value as off (0).
        return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }


}
