/*
 * Pages through a list of image paths, one full-screen image per page. Each page inflates its own
 * layout, loads the image at that position and adds the layout to the pager's container. The
 * inflated view itself is the page key, which is why isViewFromObject compares by identity and
 * destroyItem removes that same object.
 */
package app.tellero.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.tellero.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {

    private Activity _activity;
    private ArrayList<String> _imagePaths;
    private LayoutInflater inflater;

    // constructor
    public FullScreenImageAdapter(Activity activity,
                                  ArrayList<String> imagePaths) {
        this._activity = activity;
        this._imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) _activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
                false);

        ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay_full_screen_image);

        // An empty path leaves the image view blank. Paths starting with http, which also covers
        // https, are fetched by Picasso. Anything else is read as a local file and decoded on the
        // calling thread; a file that cannot be decoded gives a null bitmap, which clears the
        // view.
        if(!_imagePaths.get(position).equalsIgnoreCase("")){
            if(_imagePaths.get(position).startsWith("http")){
                Picasso.with(_activity).load(_imagePaths.get(position)).into(imgDisplay);
            }else{
                File imgFileUser = new File(_imagePaths.get(position));
                Bitmap bitmap = BitmapFactory.decodeFile(imgFileUser.getAbsolutePath());
                imgDisplay.setImageBitmap(bitmap);
            }
        }

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);

    }
}
