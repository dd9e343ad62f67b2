/*
 * Lists the price lines of an invoice, one row per JSON object in the given array. Each bind reads
 * the unit price, tax percentage, tax amount and total from that object. For lines not charged as
 * a lump sum, it also turns the completion time in milliseconds into an hours and minutes string.
 */
package app.tellero.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tellero.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoicePriceAdapter extends RecyclerView.Adapter<InvoicePriceAdapter.MyViewHolder> {

    Context context;
    private JSONArray priceItems;


    public InvoicePriceAdapter(Context context, JSONArray priceItems) {
        this.context = context;
        this.priceItems = priceItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_price_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A missing key raises JSONException, which is only logged. Fields set before the failing
        // key keep their new text, and the rest keep what the recycled row last showed.
        try {

            JSONObject jsonObject=priceItems.getJSONObject(position);

            holder.unit_price_popup_payment_details.setText(jsonObject.getString("service_charge_price"));

            holder.taxpercentage_amount_popup_payment_details.setText(jsonObject.getString("tax_percentage"));
            // String.format uses the default locale, so 12.5 becomes 12.50, or 12,50 where a comma
            // is the decimal mark. A value that is not a number throws NumberFormatException,
            // which this catch does not cover.
            holder.tax_amount_popup_payment_details.setText(String.format("%.2f", Double.parseDouble(jsonObject.getString("tax_amount"))));

            holder.service_total_amount_payment_details.setText(jsonObject.getString("service_amount"));
            holder.service_total_amount_payment_details.setText(String.format("%.2f", Double.parseDouble(jsonObject.getString("total_amount"))));

            // A lump-sum line shows 0 for hours; the match ignores case.
            if(jsonObject.getString("service_charge_type").equalsIgnoreCase("Lumpsum")){
                holder.hrs_popup_payment_details.setText("0");
            }else{
                long checkTime=0;

                // org.json returns the text null for a JSON null, so that text leaves the time at
                // 0, shown as 00 : 00.
                if(!jsonObject.getString("completion_time_miliseconds").equalsIgnoreCase("null")){
                    checkTime=Long.parseLong(jsonObject.getString("completion_time_miliseconds"));
                }

                // Hours wrap at 24 and whole days are dropped. For example, 90,061,000 ms is 1501
                // minutes, so minute is 1, and 25 hours, so hour is 1, giving 01 : 01.
                long minute = ((checkTime / (1000 * 60)) % 60);
                long hour = ((checkTime / (1000 * 60 * 60)) % 24);

                DecimalFormat formatter = new DecimalFormat("00");

                String totalHR = formatter.format(hour)+" : "+formatter.format(minute);

                holder.hrs_popup_payment_details.setText(totalHR);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return priceItems.length();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView unit_price_popup_payment_details,hrs_popup_payment_details,taxpercentage_amount_popup_payment_details,tax_amount_popup_payment_details,service_total_amount_payment_details;

        MyViewHolder(View view) {
            super(view);

            unit_price_popup_payment_details=view.findViewById(R.id.unit_price_popup_payment_details);
            hrs_popup_payment_details=view.findViewById(R.id.hrs_popup_payment_details);
            taxpercentage_amount_popup_payment_details=view.findViewById(R.id.taxpercentage_amount_popup_payment_details);
            tax_amount_popup_payment_details=view.findViewById(R.id.tax_amount_popup_payment_details);
            service_total_amount_payment_details=view.findViewById(R.id.service_total_amount_payment_details);

        }
    }
}
