/*
 * Shows a list of city entries, each with a name and a checkbox, and reports each toggle back to
 * the hosting screen. The constructor picks the listener by checking which of four screen types
 * the context is, so the context must be an Activity or the cast throws. Each bind copies the
 * model's checked flag into the checkbox. A tap anywhere on the row flips both the model and the
 * checkbox, then calls the listener with the new state, the row's position and the type string
 * given at construction.
 */
package app.tellero.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tellero.Activity.VendorDetails.CompanyInfoActivity;
import app.tellero.Activity.VendorDetails.PersonalInfoActivity;
import app.tellero.Activity.VendorProfile.VendorCompanyInfoEdit;
import app.tellero.Activity.VendorProfile.VendorPersonalInfoEdit;
import app.tellero.CallBack.Citylistner;
import app.tellero.Model.CityListModel;
import app.tellero.R;

import java.util.ArrayList;

public class CityListPopupAdapter extends ArrayAdapter {
    Context mContext;
    int resourceID;
    /**
     * Backing list; its CityListModel objects hold the checked state, so a toggle outlives row
     * recycling and can be read from the list later.
     */
    ArrayList<CityListModel> list;
    Citylistner citylistner;
    /**
     * Passed unchanged, together with the position, to every checkIsSelected call.
     */
    String type;

    public CityListPopupAdapter(final Context mContext, int resourceID, ArrayList<CityListModel> list,String type) {
        super(mContext, resourceID, list);
        this.mContext = mContext;
        this.resourceID = resourceID;
        this.list = list;
        this.type=type;

        Activity activity = (Activity) this.mContext;

        if(activity instanceof PersonalInfoActivity){
            this.citylistner = (PersonalInfoActivity) activity;
        }else if (activity instanceof CompanyInfoActivity){
            this.citylistner = (CompanyInfoActivity) activity;
        }else if(activity instanceof VendorPersonalInfoEdit){
            this.citylistner = (VendorPersonalInfoEdit) activity;
        }else if (activity instanceof VendorCompanyInfoEdit){
            this.citylistner = (VendorCompanyInfoEdit) activity;
        }
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resourceID, null);
            holder = new ViewHolder();

            holder.child_name_popup_cityservice = (TextView) v.findViewById(R.id.child_name_popup_cityservice);
            holder.selected_service_cityservice = (CheckBox) v.findViewById(R.id.selected_service_cityservice);
            holder.total_child_popup_cityservice = (LinearLayout) v.findViewById(R.id.total_child_popup_cityservice);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The checkbox is set on every bind, not only at inflation, because a recycled row still
        // shows the state of the city it last displayed.
        if(list.get(position).isChecked()){
            holder.selected_service_cityservice.setChecked(true);
        }else{
            holder.selected_service_cityservice.setChecked(false);
        }

        holder.child_name_popup_cityservice.setText(list.get(position).getName());

        final ViewHolder finalHolder = holder;
        // The listener is replaced on each bind, so the captured position always matches the city
        // the row now shows. The checkbox is read before toggling, so it must already reflect the
        // model, which the lines above ensure.
        holder.total_child_popup_cityservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(finalHolder.selected_service_cityservice.isChecked()){
                    list.get(position).setIsChecked(false);
                    finalHolder.selected_service_cityservice.setChecked(false);
                }else{
                    list.get(position).setIsChecked(true);
                    finalHolder.selected_service_cityservice.setChecked(true);
                }

                // The listener gets the state after the toggle; for example, tapping an unchecked
                // row passes true.
                citylistner.checkIsSelected(finalHolder.selected_service_cityservice.isChecked(),position,type);
            }
        });

        return v;
    }

    public class ViewHolder {
        TextView child_name_popup_cityservice;
        CheckBox selected_service_cityservice;
        LinearLayout total_child_popup_cityservice;
    }
}
