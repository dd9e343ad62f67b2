/*
 * Shows each service rate of a job as one text row of the form "label : value", binding rows in a
 * RecyclerView from the list given to the constructor.
 */
package app.tellero.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.tellero.Model.JobsModel;
import app.tellero.R;

import java.util.ArrayList;

public class PriceListAdapter extends RecyclerView.Adapter<PriceListAdapter.MyViewHolder> {

    /**
     * Set only by the one-argument constructor; getItemCount and onBindViewHolder both read it, so
     * it must be set before the adapter is attached.
     */
    private ArrayList<JobsModel.ServiceRate> serviceRates;

    public PriceListAdapter() {
    }

    public PriceListAdapter(ArrayList<JobsModel.ServiceRate> serviceRates) {
        this.serviceRates = serviceRates;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtPrice;

        MyViewHolder(View customView) {
            super(customView);
            txtPrice = (TextView) customView.findViewById(R.id.txtPrice);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView adds the row itself while the
        // parent's layout params still apply.
        View custom_child = LayoutInflater.from(parent.getContext()).inflate(R.layout.price_list_item, parent, false);
        return new MyViewHolder(custom_child);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        JobsModel.ServiceRate serviceRate = serviceRates.get(position);
        // A label "Hourly" with value "20" renders as "Hourly : 20"; a null from either getter
        // appears as the text "null" through string concatenation.
        holder.txtPrice.setText(serviceRate.getLabel() + " : " + serviceRate.getValue());
    }

    @Override
    public int getItemCount() {
        return serviceRates.size();
    }
}
