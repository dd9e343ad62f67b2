/*
 * Shows SelectTImeModel entries as time-slot rows, styled in getView by two flags. A disabled slot
 * gets the disabled_time drawable and light grey text whatever its selected flag; otherwise a
 * selected slot gets blue_bg_grey_radius with white text and an unselected one select_time_bg with
 * grey text. The list given to the constructor is read directly, and row views are cached in a
 * ViewHolder kept as the view tag.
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

import app.tellero.Model.SelectTImeModel;
import app.tellero.R;

import java.util.ArrayList;

public class TimeListAdapter extends ArrayAdapter {
    Context mContext;
    int resourceID;
    /**
     * Read directly by getCount and getView, so changes to it show after notifyDataSetChanged.
     */
    ArrayList<SelectTImeModel> list;


    public TimeListAdapter(Context context, int resource, ArrayList<SelectTImeModel> objects) {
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
        // Returns the position boxed, not the slot at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
         ViewHolder holder=null;
        if (convertView == null) {

                LayoutInflater layoutInflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the list view supplies layout params.
            convertView = layoutInflater.inflate(resourceID, null);

              holder = new ViewHolder();
            holder.child_name_select_time = convertView
                        .findViewById(R.id.child_name_select_time);
                holder.mainlayout_select_time = convertView
                        .findViewById(R.id.mainlayout_select_time);
                convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.child_name_select_time.setText(list.get(position).getName());

        // Disabled is checked first, so a slot both disabled and selected still looks disabled.
        if (list.get(position).isDisable())
        {
          holder.mainlayout_select_time.setBackground(mContext.getResources().getDrawable(R.drawable.disabled_time));
          holder.child_name_select_time.setTextColor(Color.parseColor("#D9D9D9"));
        }
        else
        {
            // Every branch sets background and text colour, so recycled rows carry no earlier
            // styling.
            if (list.get(position).isselected())
            {
                holder.mainlayout_select_time.setBackground(mContext.getResources().getDrawable(R.drawable.blue_bg_grey_radius));
                holder.child_name_select_time.setTextColor(Color.parseColor("#FFFFFF"));
            }
            else {
                holder.mainlayout_select_time.setBackground(mContext.getResources().getDrawable(R.drawable.select_time_bg));
                holder.child_name_select_time.setTextColor(Color.parseColor("#757575"));
            }
        }

        return convertView;
    }

    /**
     * Holds the row's name text and container, found once when the row is inflated.
     */
    public class ViewHolder {

        public TextView child_name_select_time;
        public LinearLayout mainlayout_select_time;


    }

}
