/*
 * Feeds a ListView with accepted-job rows, binding each JobsModel to a recycled row layout and
 * letting a text search narrow which rows show. The constructor stores the full list and points
 * the displayed list at that same object. getCount and getView always read the displayed list. The
 * filter's publishResults swaps in the match set and redraws. A row tap hands that row's model to
 * the listener registered with setOnItemClickListener.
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

public class AcceptedJobsAdapter extends ArrayAdapter implements Filterable {

    Context mContext;
    int resourceID;
    /**
     * list keeps every job given to the constructor, while filteredList holds what the rows show
     * and is replaced by each filter result.
     */
    ArrayList<JobsModel> list, filteredList;
    /**
     * The listener set on this adapter; each screen's adapter sends its clicks to its own.
     */
    private ClickListener clickListener;

    public AcceptedJobsAdapter(Context context, int resourceID, ArrayList<JobsModel> list) {
        super(context, resourceID, list);
        this.mContext = context;
        this.resourceID = resourceID;
        this.list = list;
        // Sharing the reference means an unfiltered adapter shows exactly the caller's list, with
        // no copy made.
        this.filteredList = list;
    }

    @Override
    public int getCount() {
        // Counts only the displayed rows, so after a search the ListView asks for just that many
        // positions.
        return filteredList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so after filtering the same id can belong to a different
        // job than before.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than a JobsModel; the job itself reaches
        // callers through the click callback.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Child views are inflated and looked up only for a new row, and recycled rows reuse the
        // holder kept in the tag. Each bind below must therefore set every value a row depends on.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not applied.
            convertView = mInflater.inflate(resourceID, null);

            viewHolder = new ViewHolder();
            viewHolder.main_layout_child_all_jobs = (FrameLayout) convertView.findViewById(R.id.main_layout_child_all_jobs);
            viewHolder.layout_nolonger_avlbl_child_alljobs = (FrameLayout) convertView.findViewById(R.id.layout_nolonger_avlbl_child_alljobs);
            viewHolder.customer_image_child_all_jobs = (CircleImageView) convertView.findViewById(R.id.customer_image_child_all_jobs);
            viewHolder.verified_icon_all_jobs = (ImageView) convertView.findViewById(R.id.verified_icon_all_jobs);
            viewHolder.verified_text_all_jobs = (TextView) convertView.findViewById(R.id.verified_text_all_jobs);
            viewHolder.customer_name_all_jobs = (TextView) convertView.findViewById(R.id.customer_name_all_jobs);
            viewHolder.time_child_all_jobs = (TextView) convertView.findViewById(R.id.time_child_all_jobs);
            viewHolder.job_details_child_all_jobs = (TextView) convertView.findViewById(R.id.job_details_child_all_jobs);
            viewHolder.completed_text_all_jobs = (TextView) convertView.findViewById(R.id.completed_text_all_jobs);
            viewHolder.acceptbtn_child_alljobs = (LinearLayout) convertView.findViewById(R.id.acceptbtn_child_alljobs);
            viewHolder.view_progress_layout_child_alljobs = (LinearLayout) convertView.findViewById(R.id.view_progress_layout_child_alljobs);
            viewHolder.view_progress_btn_child_alljobs = (TextView) convertView.findViewById(R.id.view_progress_btn_child_alljobs);
            viewHolder.textviewprogrees_refered_byhobu_alljobs = (TextView) convertView.findViewById(R.id.textviewprogrees_refered_byhobu_alljobs);
            viewHolder.llMain = (LinearLayout) convertView.findViewById(R.id.llMain);
            viewHolder.llAccept = (LinearLayout) convertView.findViewById(R.id.llAccept);
            viewHolder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);

            /*Hide Accept Button*/
            viewHolder.acceptbtn_child_alljobs.setVisibility(View.GONE);
            // These visibilities are set once at inflation because every row from this adapter
            // hides both accept controls and shows the progress area, so recycling never needs to
            // change them.
            viewHolder.llAccept.setVisibility(View.GONE);
            viewHolder.view_progress_layout_child_alljobs.setVisibility(View.VISIBLE);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        /*Set Column Details*/
        /*Check if customer is verified or not*/
        if (filteredList.get(position).getCustomerVerified().equalsIgnoreCase("1")) {
            // Reached only when the verified flag equals "1", ignoring case; any other value takes
            // the else branch and hides both the icon and the label.
            viewHolder.verified_icon_all_jobs.setVisibility(View.VISIBLE);
            viewHolder.verified_text_all_jobs.setVisibility(View.VISIBLE);
        } else {
            viewHolder.verified_icon_all_jobs.setVisibility(View.GONE);
            viewHolder.verified_text_all_jobs.setVisibility(View.GONE);
        }
        // First and last name are joined with one space; a null part would be printed as the text
        // "null" by string concatenation.
        viewHolder.customer_name_all_jobs.setText(filteredList.get(position).getFirstName() + " " + filteredList.get(position).getLastName());
        viewHolder.time_child_all_jobs.setText(filteredList.get(position).getJobTiming());
        viewHolder.job_details_child_all_jobs.setText(filteredList.get(position).getJobDescription());

        viewHolder.textviewprogrees_refered_byhobu_alljobs.setVisibility(View.VISIBLE);
        viewHolder.textviewprogrees_refered_byhobu_alljobs.setText(filteredList.get(position).getReferred_text());

        if(filteredList.get(position).getReferred_color()!=null
                && !filteredList.get(position).getReferred_color().equalsIgnoreCase("")){
            // Colour is applied only for a non-empty string, which Color.parseColor must accept,
            // such as "#RRGGBB".
            viewHolder.textviewprogrees_refered_byhobu_alljobs.setTextColor(Color.parseColor(filteredList.get(position).getReferred_color()));
        }

        // Any availability value other than "true" (case ignored), including "false" or an empty
        // string, shows the no-longer-available overlay on the row.
        if (!filteredList.get(position).getAvailable().equalsIgnoreCase("true")) {
            viewHolder.layout_nolonger_avlbl_child_alljobs.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layout_nolonger_avlbl_child_alljobs.setVisibility(View.GONE);
        }

        /*Set image*/
        if (filteredList.get(position).getCustomer_image() != null && !filteredList.get(position).getCustomer_image()
                .equalsIgnoreCase("") && !filteredList.get(position).getCustomer_image()
                .equalsIgnoreCase("null")) {
            // A usable image value is non-null, non-empty and not the literal text "null". Picasso
            // shows the user placeholder while loading and on error, scales the image to 100 by
            // 100 pixels and centre-crops it into the round view.
            try {
                Picasso.with(mContext).load(filteredList.get(position).getCustomer_image())
                        .placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder)
                        .resize(100, 100).centerCrop().into(viewHolder.customer_image_child_all_jobs);
            } catch (Exception e) {
                // An exception thrown while the request is set up falls back to the placeholder
                // drawable with the same sizing.
                Picasso.with(mContext).load(R.drawable.user_placeholder).resize(100, 100).centerCrop()
                        .into(viewHolder.customer_image_child_all_jobs);
            }
        } else {
            // Missing image values get the same placeholder, so a recycled row does not keep the
            // previous customer's photo.
            Picasso.with(mContext).load(R.drawable.user_placeholder).resize(100, 100).centerCrop()
                    .into(viewHolder.customer_image_child_all_jobs);
        }

        viewHolder.txtDesc.setText(filteredList.get(position).getSub_status_text());

        if(filteredList.get(position).getSub_status_color()!=null
                && !filteredList.get(position).getSub_status_color().equalsIgnoreCase("")){
            // The same rule as for the referral colour applies: the value is used only when
            // non-empty and must be a string Color.parseColor accepts.
            viewHolder.txtDesc.setTextColor(Color.parseColor(filteredList.get(position).getSub_status_color()));
        }

        // A new listener is attached on each bind so that it captures this row's position. The tap
        // passes the job at that index in the displayed list as it stands when tapped.
        viewHolder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(filteredList.get(position));
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {

        // A fresh Filter is built on each call; Android runs performFiltering on a worker thread
        // and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                ArrayList<JobsModel> filtered;

                if (charString.isEmpty()) {

                    // An empty query restores the full list by reference, not as a copy.
                    filtered = list;
                } else {

                    filtered = new ArrayList<>();

                    // Each query scans the full list rather than the current result, so narrowing
                    // and widening a search both start from all jobs.
                    for (JobsModel job : list) {

                        // Both sides are lowercased and stripped of spaces, and the query is also
                        // trimmed; a job matches when any of seven fields contains the query. For
                        // example, the query " Ma ry" becomes "mary" and matches the first name
                        // "Mary Ann", which becomes "maryann". The query "tr" matches every job
                        // whose availability is "true".
                        if (job.getFirstName().toLowerCase()
                                .replace(" ","").contains(charString.toLowerCase().trim().replace(" ",""))
                                || job.getLastName().toLowerCase()
                                .replace(" ","").contains(charString.toLowerCase().trim().replace(" ",""))
                                || job.getJobTiming().toLowerCase()
                                .replace(" ","").contains(charString.toLowerCase().trim().replace(" ",""))
                                || job.getJobDescription().toLowerCase()
                                .replace(" ","").contains(charString.toLowerCase().trim().replace(" ",""))
                                || job.getSub_status_text().toLowerCase()
                                .replace(" ","").contains(charString.toLowerCase().trim().replace(" ",""))
                                || job.getAvailable().toLowerCase()
                                .replace(" ","").contains(charString.toLowerCase().trim().replace(" ",""))
                                || job.getReferred_text().toLowerCase()
                                .replace(" ","").contains(charString.toLowerCase().trim().replace(" ",""))) {
                            filtered.add(job);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                filterResults.count = filtered.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This swaps only the displayed list and then redraws; filtering never changes the
                // full list.
                filteredList = (ArrayList<JobsModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };

    }

    /**
     * Holds a single listener, and a later call replaces the earlier one.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        /**
         * Receives the JobsModel of the tapped row, taken from the displayed list.
         */
        void onItemClick(JobsModel jobsModel);
    }

    /**
     * Caches the child views looked up at inflation and is stored as the row view's tag.
     */
    public class ViewHolder {

        FrameLayout main_layout_child_all_jobs, layout_nolonger_avlbl_child_alljobs;
        CircleImageView customer_image_child_all_jobs;
        LinearLayout acceptbtn_child_alljobs, view_progress_layout_child_alljobs, llMain, llAccept;
        ImageView verified_icon_all_jobs;
        TextView verified_text_all_jobs, customer_name_all_jobs, time_child_all_jobs,
                job_details_child_all_jobs, completed_text_all_jobs, view_progress_btn_child_alljobs,
                textviewprogrees_refered_byhobu_alljobs, txtDesc;
    }
}
