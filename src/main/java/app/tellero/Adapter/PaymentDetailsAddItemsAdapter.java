/*
 * Fills rows of an additional-items list with the name, unit price, quantity, tax rate and total
 * taken straight from each ModelAdditionalItems. It also shows a tax amount computed here from the
 * price, quantity and rate strings. Rows are inflated once and then recycled through a ViewHolder
 * kept in the view tag. The count is the list size, and getItem and getItemId return the position.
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

public class PaymentDetailsAddItemsAdapter extends ArrayAdapter {

    ArrayList<ModelAdditionalItems> list;
    int resourceID;
    Context mContext;

    public PaymentDetailsAddItemsAdapter(Context context, int resource, ArrayList<ModelAdditionalItems> objects) {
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
        // Returns the index, not the ModelAdditionalItems at that index.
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

            holder.name_child_popup_payment_details_add_items=(TextView)view.findViewById(R.id.name_child_popup_payment_details_add_items);
            holder.unitprice_child_popup_payment_details_add_items=(TextView)view.findViewById(R.id.unitprice_child_popup_payment_details_add_items);
            holder.qty_child_popup_payment_details_add_items=(TextView)view.findViewById(R.id.qty_child_popup_payment_details_add_items);
            holder.tax_child_popup_payment_details_add_items=(TextView)view.findViewById(R.id.tax_child_popup_payment_details_add_items);
            holder.total_child_popup_payment_details_add_items=(TextView)view.findViewById(R.id.total_child_popup_payment_details_add_items);
            holder.tax_amount_child_popup_payment_details_add_items=(TextView)view.findViewById(R.id.tax_amount_child_popup_payment_details_add_items);
            // Keeping the holder in the tag lets recycled rows skip all six findViewById lookups.
            view.setTag(holder);
        }
        else {
            holder=(ViewHolder)view.getTag();
        }

        holder.name_child_popup_payment_details_add_items.setText(list.get(i).getName());
        holder.unitprice_child_popup_payment_details_add_items.setText(list.get(i).getUnitprice());
        holder.qty_child_popup_payment_details_add_items.setText(list.get(i).getQty());
        holder.tax_child_popup_payment_details_add_items.setText(list.get(i).getTax());
        // The total is shown as the model supplies it; it is not recalculated here from price,
        // quantity and tax, so it can differ from the tax amount below.
        holder.total_child_popup_payment_details_add_items.setText(list.get(i).getTotalPrice());

        // Tax amount is unit price times quantity times the tax percentage, divided by 100. Price
        // 50, quantity 2 and tax 10 give 50*2*10/100 = 10.0, shown as "10.0" by String.valueOf. If
        // any of the three strings is null or not a number, parseFloat throws and the row does not
        // bind.
        float tax_value=(Float.parseFloat(list.get(i).getUnitprice())*Float.parseFloat(list.get(i).getQty())*Float.parseFloat(list.get(i).getTax()))/100f;
        holder.tax_amount_child_popup_payment_details_add_items.setText(String.valueOf(tax_value));
        return view;
    }
    public class ViewHolder {

        TextView tax_amount_child_popup_payment_details_add_items;
        TextView name_child_popup_payment_details_add_items;
        TextView unitprice_child_popup_payment_details_add_items;
        TextView qty_child_popup_payment_details_add_items;
        TextView tax_child_popup_payment_details_add_items;
        TextView total_child_popup_payment_details_add_items;

    }
}
