/*
 * Lists city groups, each row a checkbox labelled with the group name plus a down-arrow area. Each
 * bind sets the checkbox's checked state from the group's status. Clicks on the checkbox update
 * that status and then pass a tag string, the row's region layout, the group id, a mode string,
 * the checkbox and the arrow image to the hosting activity through CityGroupClick.clickDownArrow.
 * The mode is empty for checkbox clicks and "downarrow" for clicks on the arrow area.
 */
package app.tellero.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.tellero.Activity.VendorDetails.CityListActivity;
import app.tellero.CallBack.CityGroupClick;
import app.tellero.Model.CityListGroup;
import app.tellero.R;

import java.util.ArrayList;

public class CityGroupListAdapter extends ArrayAdapter {

    Context mContext;
    int resourceID;
    ArrayList<CityListGroup> list;
    CityGroupClick cityGroupClick;

    public CityGroupListAdapter(Context context, int id, ArrayList<CityListGroup> list) {
        super(context, id, list);
        this.mContext = context;
        resourceID = id;
        this.list = list;
        // The cast means the adapter can only be built with a CityListActivity context; any other
        // context throws ClassCastException here.
        cityGroupClick = (CityListActivity) context;

    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        final ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(resourceID, null);

            viewHolder = new ViewHolder();

            viewHolder.down_arrow_image_child_listview_cities = view.findViewById(R.id.down_arrow_image_child_listview_cities);
            viewHolder.down_arrow_layout_child_listview_cities = view.findViewById(R.id.down_arrow_layout_child_listview_cities);
            viewHolder.child_main_region_name_listview_cities = view.findViewById(R.id.child_main_region_name_listview_cities);
            viewHolder.main_layout_child_listview_cities = view.findViewById(R.id.main_layout_child_listview_cities);
            viewHolder.region_layout_child_listview_cities = view.findViewById(R.id.region_layout_child_listview_cities);
            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // The checked state is reapplied from the model on every bind, because a recycled row
        // still shows the previous group's state.
        if(list.get(position).isGroupStatus()) {
            viewHolder.child_main_region_name_listview_cities.setChecked(true);
        } else {
            viewHolder.child_main_region_name_listview_cities.setChecked(false);
        }
        viewHolder.child_main_region_name_listview_cities.setText(list.get(position).getGroupName());
        // The tag is reset to "" on each bind, so an arrow click before any checkbox click in this
        // binding passes "" as the first argument.
        viewHolder.child_main_region_name_listview_cities.setTag("");


        viewHolder.child_main_region_name_listview_cities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The CheckBox has already toggled itself by the time onClick runs, so isChecked
                // is the new state; the model and the tag ("true" or "false") are set to match it.
                CheckBox checkBox = (CheckBox) view;
                if(checkBox.isChecked()){
                    list.get(position).setGroupStatus(true);
                    checkBox.setChecked(true);
                    checkBox.setTag("true");
                } else {
                    list.get(position).setGroupStatus(false);
                    checkBox.setChecked(false);
                    checkBox.setTag("false");
                }
                if(list.get(position).isGroupStatus()) {
                    cityGroupClick.clickDownArrow(checkBox.getTag().toString(), viewHolder.region_layout_child_listview_cities
                            ,list.get(position).getGroupID(),"",viewHolder.child_main_region_name_listview_cities,viewHolder.down_arrow_image_child_listview_cities);
                } else {
                    cityGroupClick.clickDownArrow(checkBox.getTag().toString(), viewHolder.region_layout_child_listview_cities
                            ,list.get(position).getGroupID(),"",viewHolder.child_main_region_name_listview_cities,viewHolder.down_arrow_image_child_listview_cities);
                }
            }
        });

        viewHolder.down_arrow_layout_child_listview_cities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the checkbox's current tag together with "downarrow", letting the
                // activity tell an arrow click apart from a checkbox click, which passes "".
                if(list.get(position).isGroupStatus()) {
                    cityGroupClick.clickDownArrow(viewHolder.child_main_region_name_listview_cities.getTag().toString(), viewHolder.region_layout_child_listview_cities
                            ,list.get(position).getGroupID(),"downarrow",viewHolder.child_main_region_name_listview_cities,viewHolder.down_arrow_image_child_listview_cities);
                } else {
                    cityGroupClick.clickDownArrow(viewHolder.child_main_region_name_listview_cities.getTag().toString(), viewHolder.region_layout_child_listview_cities
                            ,list.get(position).getGroupID(),"downarrow",viewHolder.child_main_region_name_listview_cities,viewHolder.down_arrow_image_child_listview_cities);
                }
            }
        });

        return view;
    }



    /**
     * Cached child views of one row, stored in the row's tag so recycled rows skip the lookups.
     */
    public class ViewHolder {
        public RelativeLayout main_layout_child_listview_cities;
        public LinearLayout region_layout_child_listview_cities;
        public CheckBox child_main_region_name_listview_cities;
        public ImageView down_arrow_image_child_listview_cities;
        public FrameLayout down_arrow_layout_child_listview_cities;
    }
}
