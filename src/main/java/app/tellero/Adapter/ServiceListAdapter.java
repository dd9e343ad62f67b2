/*
 * Shows ServiceModel entries as rows with each service's name, styled by its checked flag: checked
 * rows use the blue_bg_grey_radius drawable with white text, unchecked rows white_bg_grey_radius
 * with black text. getCount and getView read the list given to the constructor directly, so a flag
 * flipped in that list shows after notifyDataSetChanged. Row views are cached in a ViewHolder
 * stored as the view tag.
 */
package app.tellero.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tellero.Model.ServiceModel;
import app.tellero.R;

import java.util.ArrayList;

public class ServiceListAdapter extends ArrayAdapter {
    Context mContext;
    int resourceID;
    /**
     * Read directly by getCount and getView.
     */
    ArrayList<ServiceModel> list;
    public class ViewHolder {

        public TextView child_name_servicedetails;
        public LinearLayout mainlayout_servicedetails;


    }
    /**
     * Keeps a reference to objects, not a copy.
     */
    public ServiceListAdapter(Context context, int resource, ArrayList<ServiceModel> objects) {
        super(context, resource, objects);
        this.mContext=context;
        this.resourceID=resource;
        this.list=objects;


    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed, not the ServiceModel at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so the list view supplies layout params.
            convertView = inflater.inflate(resourceID, null);

            viewholder = new ViewHolder();
            viewholder.child_name_servicedetails = convertView
                    .findViewById(R.id.child_name_servicedetails);
            viewholder.mainlayout_servicedetails = convertView
                    .findViewById(R.id.mainlayout_servicedetails);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.child_name_servicedetails.setText(list.get(position).getName());
        // Both branches set background and text colour, so a recycled row never keeps the look of
        // its previous service.
        if (list.get(position).ischecked()) {
            viewholder.mainlayout_servicedetails.setBackground(mContext.getResources().getDrawable(R.drawable.blue_bg_grey_radius));
            viewholder.child_name_servicedetails.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            viewholder.mainlayout_servicedetails.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_grey_radius));
            viewholder.child_name_servicedetails.setTextColor(Color.parseColor("#000000"));
        }


        return convertView;
    }
}
