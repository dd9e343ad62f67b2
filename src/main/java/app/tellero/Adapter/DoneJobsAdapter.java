/*
 * Binds rows of finished jobs: a status label chosen from the job's sub-status, the customer's
 * name, image and verified badge, the job time and description, the referral text, and an overlay
 * for jobs no longer available. Two lists are kept: list holds every job and filteredList holds
 * what is shown. Both start as the same list; the filter builds a new one from list and
 * publishResults swaps it in. Row taps go to the ClickListener set through setOnItemClickListener,
 * which must be set before any row is tapped because onClick calls it without a null check.
 */
package app.tellero.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tellero.Model.JobsModel;
import app.tellero.R;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DoneJobsAdapter extends ArrayAdapter implements Filterable {
    Context mContext;
    int resourceID;
    /**
     * list is the full set the filter searches; filteredList is what getCount and getView read, so
     * positions always index filteredList.
     */
    ArrayList<JobsModel> list,filteredList;

    /**
     * The listener set on this adapter; each screen's adapter sends its clicks to its own.
     */
    private ClickListener clickListener;

    public DoneJobsAdapter(Context mContext, int resourceID, ArrayList<JobsModel> list) {
        super(mContext, resourceID, list);
        this.mContext = mContext;
        this.resourceID = resourceID;
        this.list = list;
        this.filteredList = list;
    }

    /**
     * Counting the filtered list keeps the row count in step with the last published filter
     * result.
     */
    public int getCount() {
        return filteredList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resourceID, null);
            holder = new ViewHolder();

            holder.main_layout_child_all_jobs = (FrameLayout) v.findViewById(R.id.main_layout_child_all_jobs);
            holder.layout_nolonger_avlbl_child_alljobs = (FrameLayout) v.findViewById(R.id.layout_nolonger_avlbl_child_alljobs);

            holder.customer_image_child_all_jobs = v.findViewById(R.id.customer_image_child_all_jobs);
            holder.verified_icon_all_jobs = (ImageView) v.findViewById(R.id.verified_icon_all_jobs);
            holder.verified_text_all_jobs = (TextView) v.findViewById(R.id.verified_text_all_jobs);
            holder.customer_name_all_jobs = (TextView) v.findViewById(R.id.customer_name_all_jobs);
            holder.time_child_all_jobs = (TextView) v.findViewById(R.id.time_child_all_jobs);
            holder.job_details_child_all_jobs = (TextView) v.findViewById(R.id.job_details_child_all_jobs);
            holder.completed_text_all_jobs = (TextView) v.findViewById(R.id.completed_text_all_jobs);

            holder.textaccpt_btn_child_alljobs = (TextView) v.findViewById(R.id.textaccpt_btn_child_alljobs);
            holder.textaccpt_refered_byhobu_alljobs = (TextView) v.findViewById(R.id.textaccpt_refered_byhobu_alljobs);
            holder.acceptbtn_child_alljobs = (LinearLayout) v.findViewById(R.id.acceptbtn_child_alljobs);

            holder.view_progress_layout_child_alljobs = (LinearLayout) v.findViewById(R.id.view_progress_layout_child_alljobs);
            holder.view_progress_btn_child_alljobs = (TextView) v.findViewById(R.id.view_progress_btn_child_alljobs);
            holder.textviewprogrees_refered_byhobu_alljobs = (TextView) v.findViewById(R.id.textviewprogrees_refered_byhobu_alljobs);

            holder.llMain = (LinearLayout) v.findViewById(R.id.llMain);
            holder.txtDesc = (TextView) v.findViewById(R.id.txtDesc);

            // These three are set only at inflation because no bind changes them: every row here
            // hides the accept and progress controls and shows the status label.
            holder.acceptbtn_child_alljobs.setVisibility(View.GONE);
            holder.view_progress_layout_child_alljobs.setVisibility(View.GONE);
            holder.completed_text_all_jobs.setVisibility(View.VISIBLE);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // txtDesc is hidden on every bind and never shown by this adapter.
        holder.txtDesc.setVisibility(View.GONE);

        // The verified icon and text follow the customer's verified flag, as on the other job
        // lists; a cancelled job hides them below.
        int verified = filteredList.get(position).getCustomerVerified().equalsIgnoreCase("1") ? View.VISIBLE : View.GONE;
        holder.verified_icon_all_jobs.setVisibility(verified);
        holder.verified_text_all_jobs.setVisibility(verified);

        // An empty sub-status and any value other than the three named ones both show Completed.
        // Matching ignores case, so NOTPAID, notpaid and NotPaid all give Not Paid. The three
        // other labels share one text colour and Completed uses another. The sub-status must not
        // be null, or the equalsIgnoreCase call throws.
        if(!filteredList.get(position).getSubStatus().equalsIgnoreCase("")){
            if(filteredList.get(position).getSubStatus().equalsIgnoreCase("notpaid")){
                holder.completed_text_all_jobs.setText("Not Paid");
                holder.completed_text_all_jobs.setTextColor(Color.parseColor("#A80000"));
            }else if(filteredList.get(position).getSubStatus().equalsIgnoreCase("cancelled")){
                holder.completed_text_all_jobs.setText("Cancelled");
                holder.completed_text_all_jobs.setTextColor(Color.parseColor("#A80000"));

                // Only the cancelled case hides the verified icon and text; every bind sets them
                // again above, so a recycled row does not keep them hidden.
                holder.verified_icon_all_jobs.setVisibility(View.INVISIBLE);
                holder.verified_text_all_jobs.setVisibility(View.INVISIBLE);
            } else if(filteredList.get(position).getSubStatus().equalsIgnoreCase("partial_paid")) {
                holder.completed_text_all_jobs.setText("partial paid");
                holder.completed_text_all_jobs.setTextColor(Color.parseColor("#A80000"));
            }else {
                holder.completed_text_all_jobs.setText("Completed");
                holder.completed_text_all_jobs.setTextColor(Color.parseColor("#00A825"));
            }
        }else{
            holder.completed_text_all_jobs.setText("Completed");
            holder.completed_text_all_jobs.setTextColor(Color.parseColor("#00A825"));
        }
        holder.customer_name_all_jobs.setText(filteredList.get(position).getFirstName()+" "+filteredList.get(position).getLastName());
        holder.time_child_all_jobs.setText(filteredList.get(position).getJobTiming());
        holder.job_details_child_all_jobs.setText(filteredList.get(position).getJobDescription());

        // Any value other than true, in any case, shows the overlay, so an empty available string
        // marks the job as no longer available.
        if(!filteredList.get(position).getAvailable().equalsIgnoreCase("true")){
            holder.layout_nolonger_avlbl_child_alljobs.setVisibility(View.VISIBLE);
        }else{
            holder.layout_nolonger_avlbl_child_alljobs.setVisibility(View.GONE);
        }


        // The referral text is shown on every row. Its colour changes only when the model gives
        // one, so an empty colour keeps whatever colour the recycled view last had.
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, and nothing
        // here catches it.
        holder.textviewprogrees_refered_byhobu_alljobs.setVisibility(View.VISIBLE);

        if(filteredList.get(position).getReferred_color() != null && !filteredList.get(position).getReferred_color().equalsIgnoreCase("")){
            holder.textviewprogrees_refered_byhobu_alljobs.setTextColor(Color.parseColor(filteredList.get(position).getReferred_color()));
        }

        holder.textviewprogrees_refered_byhobu_alljobs.setText(filteredList.get(position).getReferred_text());

        // The literal string null is treated like a missing image. Each fallback loads the
        // placeholder, resized and cropped to the same 100 by 100 square as a real image.
        if (filteredList.get(position).getCustomer_image() != null && !filteredList.get(position).getCustomer_image().equalsIgnoreCase("")
                && !filteredList.get(position).getCustomer_image().equalsIgnoreCase("null")) {
            // Picasso loads asynchronously, so a failed download falls to the error drawable. The
            // catch only covers exceptions thrown synchronously while the request is built.
            try {
                Picasso.with(mContext)
                        .load(filteredList.get(position).getCustomer_image())
                        .placeholder(R.drawable.user_placeholder)
                        .error(R.drawable.user_placeholder)
                        .resize(100,100)
                        .centerCrop()
                        .into(holder.customer_image_child_all_jobs);
            } catch (Exception e) {
                Picasso.with(mContext)
                        .load(R.drawable.user_placeholder)
                        .resize(100,100)
                        .centerCrop()
                        .into(holder.customer_image_child_all_jobs);
            }
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.user_placeholder)
                    .resize(100,100)
                    .centerCrop()
                    .into(holder.customer_image_child_all_jobs);
        }

        // The handler is set on every bind, so the captured position matches the row's current
        // job. It passes the model from filteredList, so a tap after filtering reports the job
        // shown, not the one at that index in the full list.
        holder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(filteredList.get(position));
            }
        });

        return v;
    }

    public class ViewHolder {
        FrameLayout main_layout_child_all_jobs,layout_nolonger_avlbl_child_alljobs;
        CircleImageView customer_image_child_all_jobs;
        TextView customer_name_all_jobs,time_child_all_jobs,job_details_child_all_jobs,completed_text_all_jobs,textaccpt_btn_child_alljobs,textaccpt_refered_byhobu_alljobs,view_progress_btn_child_alljobs,textviewprogrees_refered_byhobu_alljobs,txtDesc;
        TextView verified_text_all_jobs;
        ImageView verified_icon_all_jobs;
        LinearLayout acceptbtn_child_alljobs,llMain;

        LinearLayout view_progress_layout_child_alljobs;
    }

    @Override
    public Filter getFilter() {
        // A new Filter object is returned on each call; it holds no state of its own and always
        // searches list, the full set.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<JobsModel> filtered;
                // An empty query restores the full list itself, not a copy. Otherwise the query is
                // lower-cased, trimmed and stripped of spaces, and each field is lower-cased and
                // stripped of spaces before a contains test. So "jo hn" matches a first name John,
                // and "true" matches every job whose available flag is true. The fields searched
                // are first and last name, job timing, sub-status, available flag and referral
                // text; a null field reached by the test throws.
                if (charString.isEmpty()) {
                    filtered = list;
                } else {
                    filtered = new ArrayList<>();
                    for (JobsModel row : list) {
                        if(row.getFirstName().toLowerCase().replace(" ","").contains(charString.toLowerCase().trim().replace(" ","")) || row.getLastName().toLowerCase().replace(" ","").contains(charString.toLowerCase().trim().replace(" ",""))||row.getJobTiming().toLowerCase().replace(" ","").contains(charString.toLowerCase().trim().replace(" ",""))||row.getJobTiming().toLowerCase().replace(" ","").contains(charString.toLowerCase().trim().replace(" ","")) || row.getSubStatus().toLowerCase().replace(" ","").contains(charString.toLowerCase().trim().replace(" ",""))|| row.getAvailable().toLowerCase().replace(" ","").contains(charString.toLowerCase().trim().replace(" ",""))|| row.getReferred_text().toLowerCase().replace(" ","").contains(charString.toLowerCase().trim().replace(" ",""))) {
                            filtered.add(row);
                        }
                    }
                }

                // count mirrors the list size; publishResults reads only values.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                filterResults.count = filtered.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This runs on the UI thread. The shown list is replaced only here.
                filteredList = (ArrayList<JobsModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Implemented by the hosting screen to receive the JobsModel of a tapped row.
     */
    public interface ClickListener {
        void onItemClick(JobsModel model);
    }

    /**
     * Replaces any earlier listener; the adapter keeps only one.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
