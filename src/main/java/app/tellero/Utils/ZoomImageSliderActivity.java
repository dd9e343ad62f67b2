/*
 * Shows the images in the static imageList as a full-screen swipeable pager that opens at the
 * index given in the "pos" extra. The back button simply finishes like the system Back key.
 */
package app.tellero.Utils;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.tellero.Adapter.FullScreenImageAdapter;
import app.tellero.R;

import java.util.ArrayList;

public class ZoomImageSliderActivity extends AppCompatActivity {
    /**
     * Callers fill this static list before starting the activity. The adapter receives it in
     * onCreate.
     */
    public static ArrayList<String> imageList = new ArrayList<>();
    ImageView back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image_slider);

        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // "pos" must be a string extra holding an integer; if it is missing or not numeric,
        // parseInt throws NumberFormatException.
        int pos = Integer.parseInt(getIntent().getStringExtra("pos"));
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        //Set Adapter
        viewPager.setAdapter(new FullScreenImageAdapter(ZoomImageSliderActivity.this, imageList));
        // The adapter is set first so that this position is applied to its pages.
        viewPager.setCurrentItem(pos);
    }
}
