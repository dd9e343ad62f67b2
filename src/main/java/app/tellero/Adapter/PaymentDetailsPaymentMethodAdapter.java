/*
 * Shows payment methods as rows of name and amount, reusing ModelAdditionalItems: its name is the
 * method name and its total price is the amount. Rows are inflated once and then recycled through
 * a ViewHolder stored in the view tag, and getItem and getItemId return the position.
 */
package app.tellero.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.tellero.Model.ModelAdditionalItems;
import app.tellero.R;

import java.util.ArrayList;

public class PaymentDetailsPaymentMethodAdapter extends ArrayAdapter {

    ArrayList<ModelAdditionalItems> list;
    int resourceID;
    Context mContext;

    public PaymentDetailsPaymentMethodAdapter(Context context, int resource, ArrayList<ModelAdditionalItems> objects) {
        super(context, resource, objects);
        this.mContext = context;
        resourceID = resource;
        list = objects;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the model at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            LayoutInflater layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view=layoutInflater.inflate(resourceID,null);

            holder=new ViewHolder();

            holder.method_name_child_popup_payment_details_payment_methods=(TextView)view.findViewById(R.id.method_name_child_popup_payment_details_payment_methods);
            holder.amount_child_popup_payment_details_payment_methods=(TextView)view.findViewById(R.id.amount_child_popup_payment_details_payment_methods);
            // Storing the holder lets the else branch reuse the two TextViews already looked up
            // for this row.
            view.setTag(holder);
        }
        else {
            holder=(ViewHolder)view.getTag();
        }

        holder.method_name_child_popup_payment_details_payment_methods.setText(list.get(i).getName());
        // The amount is the model's totalPrice string, shown as is with no formatting or currency
        // added.
        holder.amount_child_popup_payment_details_payment_methods.setText(list.get(i).getTotalPrice());
        return view;
    }
    public class ViewHolder {

        TextView amount_child_popup_payment_details_payment_methods;
        TextView method_name_child_popup_payment_details_payment_methods;
    }
}
