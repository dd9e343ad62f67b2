/*
 * Shows one row per income entry with date, customer, payment method, amount and an invoice link.
 * Each bind tints the row by job type and reformats the amount and date. It also sets a click
 * handler that sends an ACTION_VIEW intent for the invoice link.
 */
package app.tellero.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tellero.Activity.Others.itemIncome;
import app.tellero.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * RecyclerView adapter for income rows. The no-argument constructor leaves incomes null, so
 * getItemCount would then throw.
 */
public class IncomeAdapter extends RecyclerView.Adapter<IncomeAdapter.MyViewHolder> {

    private ArrayList<itemIncome> incomes;
    /**
     * Used for colour resources and to start the link intent; only the two-argument constructor
     * sets it.
     */
    private Context context;

    public IncomeAdapter() {
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_dat,tv_nam,tv_pay,tv_amount,tv_link;
        LinearLayout linearLayout;

        MyViewHolder(View view) {
            super(view);

            tv_dat=view.findViewById(R.id.tv_dat);
            tv_nam=view.findViewById(R.id.tv_nam);
            tv_pay=view.findViewById(R.id.tv_pay);
            tv_amount=view.findViewById(R.id.tv_amount);
            tv_link=view.findViewById(R.id.tv_link);
            linearLayout=view.findViewById(R.id.linearLayout);

        }

    }

    public IncomeAdapter(Context context, ArrayList<itemIncome> incomes) {
        this.incomes = incomes;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.income_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        itemIncome model = incomes.get(position);

        // Only the job type blue, in any case, gets the light blue background. Every other value
        // sets white, which also clears a tint left on a recycled row.
        if(model.getJob_type().equalsIgnoreCase("blue"))
            holder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
        else
            holder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

        String lnk=model.getInvoice_link();
        // The link is read once per bind; a null link makes the tap do nothing.
        holder.tv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lnk!=null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(lnk));
                    context.startActivity(browserIntent);
                }
            }
        });


        // DecimalFormat with ##.## keeps at most two decimals and drops trailing zeros: 12.50
        // becomes 12.5, 3.456 becomes 3.46 and 40.0 becomes 40. An amount that is not a number
        // throws here, since nothing catches it.
        holder.tv_amount.setText(new DecimalFormat("##.##").format(Double.parseDouble(model.getAmount_paid())).trim());
        holder.tv_nam.setText(model.getCustomer_name());
        holder.tv_pay.setText(model.getPayment_method());

        String inputDate = model.getDatee();
        // A yyyy-MM-dd date is shown as dd-MMM-yyyy, with the month as a short name in the default
        // locale; if parsing fails, the raw string is shown unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(inputDate);
            sdf.applyPattern("dd-MMM-yyyy");
            inputDate = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.tv_dat.setText(inputDate);

    }

    @Override
    public int getItemCount() {
        return incomes.size();
    }
}
