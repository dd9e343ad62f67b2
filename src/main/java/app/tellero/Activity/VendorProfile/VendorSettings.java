/*
 * Shows the settings screen with a back button that closes it and a log-out entry that opens the
 * shared logout popup, anchored to the tapped row. No data is loaded or stored here.
 */
package app.tellero.Activity.VendorProfile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.R;
import app.tellero.Utils.Constant;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Settings of a verified vendor: the log out, which the other profile screens don't offer.
 */
public class VendorSettings extends AppCompatActivity {

    TextView backbtn_settings;
    LinearLayout logout_layout_settings;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_settings);
        backbtn_settings = findViewById(R.id.backbtn_settings);
        logout_layout_settings = findViewById(R.id.logout_layout_settings);

        backbtn_settings.setOnClickListener(new View.OnClickListener() {
            // Back only closes this screen; nothing is saved.
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        logout_layout_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the tapped row; what logging out clears is handled by
                // Constant.
                Constant.showPopupLogout(VendorSettings.this, logout_layout_settings);
            }
        });
    }
}
