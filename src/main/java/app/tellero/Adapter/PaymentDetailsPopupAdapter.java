/*
 * Lists string options in a popup on the payment details screen and reports a tapped row back to
 * the PaymentDetails activity through its Citylistner callback. The type string given at
 * construction is passed along with every report, so the activity can tell which list a tap came
 * from. Rows are recycled through a ViewHolder kept in the view tag.
 */
package app.tellero.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tellero.Activity.Payment.PaymentDetails;
import app.tellero.CallBack.Citylistner;
import app.tellero.R;

import java.util.ArrayList;

public class PaymentDetailsPopupAdapter extends ArrayAdapter {

    ArrayList<String> list;
    int resourceID;
    Context mContext;
    Citylistner citylistner;
    String type;

    public PaymentDetailsPopupAdapter(Context context, int resource, ArrayList<String> objects,String type) {
        super(context, resource, objects);
        this.mContext = context;
        resourceID = resource;
        list = objects;
        this.type=type;
        // The context must be a PaymentDetails instance; any other context throws
        // ClassCastException here, as soon as the adapter is built.
        citylistner=(PaymentDetails)context;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the option string.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            LayoutInflater layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view=layoutInflater.inflate(resourceID,null);

            holder=new ViewHolder();

            holder.minutes_child_popup_payment_details=(TextView)view.findViewById(R.id.minutes_child_popup_payment_details);
            holder.main_layout_child_popup_payment_details=(LinearLayout) view.findViewById(R.id.main_layout_child_popup_payment_details);
            view.setTag(holder);
        }
        else {
            holder=(ViewHolder)view.getTag();
        }

        holder.minutes_child_popup_payment_details.setText(list.get(position));
        // A new listener is set on every bind, so a recycled row reports the position it shows
        // now, not the one it was first inflated for. Each tap passes false as the first argument,
        // then the row position and this adapter's type.
        holder.main_layout_child_popup_payment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                citylistner.checkIsSelected(false,position,type);
            }
        });
        return view;
    }
    public class ViewHolder {

        public LinearLayout main_layout_child_popup_payment_details;
        public TextView minutes_child_popup_payment_details;
    }
}
