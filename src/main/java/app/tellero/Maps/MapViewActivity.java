/*
 * Reads the job's coordinates from string extras, shows them as text and, on tap, opens them in a
 * maps app. When the extras can't be parsed the screen shows a toast and closes at once.
 */
package app.tellero.Maps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.R;

import com.google.android.gms.maps.model.LatLng;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The job's location, from the "lat" and "long" string extras. No map is drawn in the app: the
 * coordinates are shown and handed to a maps app through a geo: link.
 */
public class MapViewActivity extends AppCompatActivity {

    TextView backbtn_mapview, location_mapview, open_map_mapview;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        backbtn_mapview = findViewById(R.id.backbtn_mapview);
        location_mapview = findViewById(R.id.location_mapview);
        open_map_mapview = findViewById(R.id.open_map_mapview);

        backbtn_mapview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Final so the click listener below can use it.
        final LatLng location = getLocation();
        if (location == null) {
            Toast.makeText(this, "No Location Available", Toast.LENGTH_SHORT).show();
            finish();
            // Return keeps the rest of onCreate from running on a closing screen with no point.
            return;
        }
        location_mapview.setText(location.latitude + ", " + location.longitude);
        open_map_mapview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example lat "12.5" and long "77.25" give "geo:12.5,77.25?q=12.5,77.25"; the
                // q part repeats the point so the maps app places a marker there.
                String point = location.latitude + "," + location.longitude;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
                // resolveActivity is null when no installed app handles geo links; checking first
                // avoids the exception startActivity would throw.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(MapViewActivity.this, "No map app found", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The point to show, or null when the extras don't hold one.
     */
    LatLng getLocation() {
        try {
            // A missing extra makes parseDouble throw a NullPointerException and a non-numeric one
            // a NumberFormatException; both end in null. LatLng clamps latitude to -90..90 and
            // wraps longitude.
            return new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")), Double.parseDouble(getIntent().getStringExtra("long")));
        } catch (Exception e) {
            return null;
        }
    }
}
