/*
 * Shows JobsModel entries as list rows and lets a text query narrow them. getView, getCount and
 * the click handler all read filteredList, which starts as the very list given to the constructor.
 * getFilter searches the full list off the UI thread, and publishResults swaps the matches into
 * filteredList and calls notifyDataSetChanged. Each row is inflated once, its child views cached
 * in a ViewHolder stored as the view tag, then rebound from its job on every getView call. Review
 * taps reach the listener passed to setOnItemClickListener, and only for jobs whose available flag
 * is "true", so that listener must be set before such a row is tapped.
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

import app.tellero.Fragment.RequestedJobsFragment;
import app.tellero.Model.JobsModel;
import app.tellero.R;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RequestedJobsAdapter   extends ArrayAdapter implements Filterable{
    /**
     * Used to get the layout inflater and as the Picasso context.
     */
    Context mContext;
    /**
     * Rows currently shown; it is the same object as list until a filter result is published.
     */
    ArrayList<JobsModel> filteredList;
    /**
     * Layout resource inflated for each new row.
     */
    int resourceID;
    /**
     * Full set that every filter pass searches, so a new query never narrows an already narrowed
     * result.
     */
    ArrayList<JobsModel> list;
    /**
     * The listener set on this adapter; each fragment's adapter sends its clicks to its own.
     */
    private ClickListener clickListener;


    /**
     * Holds the row's child views, looked up once at inflation so a recycled row is rebound
     * without more findViewById calls.
     */
    public class ViewHolder
    {
        TextView customer_name_all_jobs,txtDesc,time_child_all_jobs,job_details_child_all_jobs,textaccpt_btn_child_alljobs,verified_text_all_jobs,textaccpt_refered_byhobu_alljobs;
       TextView completed_text_all_jobs,view_progress_btn_child_alljobs;

        ImageView verified_icon_all_jobs;
        CircleImageView customer_image_child_all_jobs;
        FrameLayout main_layout_child_all_jobs,layout_nolonger_avlbl_child_alljobs;
        LinearLayout acceptbtn_child_alljobs,view_progress_layout_child_alljobs,llMain;
    }

    /**
     * Keeps objects as both the full list and the shown list, so rows appear unfiltered until a
     * filter publishes.
     */
    public RequestedJobsAdapter(Context context, int resource, ArrayList<JobsModel> objects, RequestedJobsFragment fragment) {
        super(context, resource, objects);
       this.mContext=context;
       this.resourceID=resource;
       this.list=objects;
       this.filteredList=objects;

    }


    /**
     * Binds the job at position in filteredList to a row, reusing convertView when the list hands
     * one back.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so the list view supplies the row's layout params.
            convertView = inflater.inflate(resourceID, null);

            viewholder = new ViewHolder();
            viewholder.main_layout_child_all_jobs = convertView
                    .findViewById(R.id.main_layout_child_all_jobs);

            viewholder.layout_nolonger_avlbl_child_alljobs = convertView
                    .findViewById(R.id.layout_nolonger_avlbl_child_alljobs);

            viewholder.customer_image_child_all_jobs=convertView.findViewById(R.id.customer_image_child_all_jobs);

            viewholder.verified_icon_all_jobs=convertView.findViewById(R.id.verified_icon_all_jobs);
            viewholder.verified_text_all_jobs=convertView.findViewById(R.id.verified_text_all_jobs);
            viewholder.customer_name_all_jobs=convertView.findViewById(R.id.customer_name_all_jobs);
            viewholder.time_child_all_jobs=convertView.findViewById(R.id.time_child_all_jobs);
            viewholder.job_details_child_all_jobs=convertView.findViewById(R.id.job_details_child_all_jobs);
            viewholder.completed_text_all_jobs=convertView.findViewById(R.id.completed_text_all_jobs);

            viewholder.textaccpt_btn_child_alljobs=convertView.findViewById(R.id.textaccpt_btn_child_alljobs);
            viewholder.textaccpt_refered_byhobu_alljobs=convertView.findViewById(R.id.textaccpt_refered_byhobu_alljobs);
            viewholder.acceptbtn_child_alljobs=convertView.findViewById(R.id.acceptbtn_child_alljobs);
            viewholder.view_progress_layout_child_alljobs=convertView.findViewById(R.id.view_progress_layout_child_alljobs);
            viewholder.view_progress_btn_child_alljobs=convertView.findViewById(R.id.view_progress_btn_child_alljobs);
            viewholder.llMain=convertView.findViewById(R.id.llMain);
            viewholder.txtDesc=convertView.findViewById(R.id.txtDesc);

            // These two visibilities are set only when a row is first created; nothing later in
            // getView changes them.
            viewholder.acceptbtn_child_alljobs.setVisibility(View.VISIBLE);
            viewholder.view_progress_layout_child_alljobs.setVisibility(View.GONE);
            convertView.setTag(viewholder);
        }
        else { viewholder = (ViewHolder) convertView.getTag(); }
        // The identity text fills the time view unless it is the literal word "null", in any case.
        if(filteredList.get(position).getCustomer_identity().equalsIgnoreCase("null"))
        {
            viewholder.time_child_all_jobs.setVisibility(View.GONE);
        } else {
            viewholder.time_child_all_jobs.setVisibility(View.VISIBLE);
            viewholder.time_child_all_jobs.setText(filteredList.get(position).getCustomer_identity());
        }
        // Every branch sets the verified views' and the Review button's visibility, so a recycled
        // row keeps no state from its previous job.
        viewholder.textaccpt_btn_child_alljobs.setText("Review");
        // A verified customer ("1") gets the badge, the Review button and the full name.
        if(filteredList.get(position).getCustomerVerified().equalsIgnoreCase("1")){
            viewholder.verified_icon_all_jobs.setVisibility(View.VISIBLE);
            viewholder.verified_text_all_jobs.setVisibility(View.VISIBLE);
            viewholder.textaccpt_btn_child_alljobs.setVisibility(View.VISIBLE);
            viewholder.customer_name_all_jobs.setText(filteredList.get(position).getFirstName()+" "+filteredList.get(position).getLastName() );

        } else {
            // An unverified "blue" job hides the badge but keeps Review, and overwrites the time
            // view's text with the job timing; if the identity was "null", the view stays hidden.
            if(filteredList.get(position).getJobType().equalsIgnoreCase("blue")){
                viewholder.verified_icon_all_jobs.setVisibility(View.GONE);
                viewholder.verified_text_all_jobs.setVisibility(View.GONE);
                viewholder.textaccpt_btn_child_alljobs.setVisibility(View.VISIBLE);
                viewholder.customer_name_all_jobs.setText(filteredList.get(position).getFirstName()+" "+filteredList.get(position).getLastName());
                viewholder.time_child_all_jobs.setText(filteredList.get(position).getJobTiming());

            }else {
                // Any other unverified job hides Review and shows a waiting message instead of a
                // name.
                viewholder.verified_icon_all_jobs.setVisibility(View.GONE);
                viewholder.verified_text_all_jobs.setVisibility(View.GONE);
                viewholder.textaccpt_btn_child_alljobs.setVisibility(View.GONE);
                viewholder.customer_name_all_jobs.setText("Waiting for customer response..");
            }


        }
        // An empty description hides the details view rather than showing a blank line.
        if (filteredList.get(position).getJobDescription().equalsIgnoreCase("")){

            viewholder.job_details_child_all_jobs.setVisibility(View.GONE);
        }else {
            viewholder.job_details_child_all_jobs.setVisibility(View.VISIBLE);
            viewholder.job_details_child_all_jobs.setText(filteredList.get(position).getJobDescription() );
        }
        // A new listener is set on every bind, so it reads the position of the job the row shows
        // now.
        viewholder.textaccpt_btn_child_alljobs.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Availability is checked again at tap time; taps on unavailable jobs do nothing.
                if (filteredList.get(position).getAvailable().equalsIgnoreCase("true")) {
                    clickListener.onItemClick(filteredList.get(position));
                }
            }
        });

        // The "no longer available" overlay shows for any value other than "true".
        if(filteredList.get(position).getAvailable().equalsIgnoreCase("true")){
            viewholder.layout_nolonger_avlbl_child_alljobs.setVisibility(View.GONE);
        }else{
            viewholder.layout_nolonger_avlbl_child_alljobs.setVisibility(View.VISIBLE);
        }
        viewholder.textaccpt_refered_byhobu_alljobs.setVisibility(View.VISIBLE);
        // Colour is applied only when one is given; Color.parseColor expects a form such as
        // "#RRGGBB".
        if((!(filteredList.get(position).getReferred_color()==null)&&(!(filteredList.get(position).getReferred_color().equalsIgnoreCase(""))))){
            viewholder.textaccpt_refered_byhobu_alljobs.setTextColor(Color.parseColor(filteredList.get(position).getReferred_color()));
        }
        viewholder.textaccpt_refered_byhobu_alljobs.setText(filteredList.get(position).getReferred_text());

        // A remote image is loaded only when the URL is non-null, non-empty and not the word
        // "null"; Picasso shows the placeholder while loading and on a failed load.
        if((!(filteredList.get(position).getCustomer_image() == null)) && (!(filteredList.get(position).getCustomer_image().equalsIgnoreCase(""))) && (!(filteredList.get(position).getCustomer_image().equalsIgnoreCase("null")))){

            try{
                Picasso.with(mContext).load(filteredList.get(position).getCustomer_image()).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).resize(100, 100).centerCrop().into(viewholder.customer_image_child_all_jobs);

            }catch (Exception e){
                Picasso.with(mContext).load(R.drawable.user_placeholder).resize(100, 100).centerCrop().into(viewholder.customer_image_child_all_jobs);
            }
        } else {

            Picasso.with(mContext).load(R.drawable.user_placeholder).resize(100, 100).centerCrop().into(viewholder.customer_image_child_all_jobs);
        }

        viewholder.txtDesc.setText(filteredList.get(position).getSub_status_text());
        // Same rule as the referral colour: only a non-null, non-empty value is parsed.
        if((!(filteredList.get(position).getSub_status_color()==null)&&(!(filteredList.get(position).getSub_status_color().equalsIgnoreCase(""))))){
            viewholder.txtDesc.setTextColor(Color.parseColor(filteredList.get(position).getSub_status_color()));
        }
        return convertView;
    }


    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; performFiltering runs on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Built here on the worker thread; the shown list is replaced in publishResults.
                ArrayList<JobsModel> filtered;
                // An empty query restores the full list itself, not a copy.
                if (charString.isEmpty())
                {
                    filtered = list;

                }else{
                    filtered = new ArrayList<>();
                    // Query and fields are lowercased with all spaces removed, so "New york"
                    // becomes "newyork" and matches a description "NEW YORK job"; a job is kept if
                    // any of its eight text fields contains it, so "true" keeps every available
                    // job.
                    for (JobsModel job : list)
                    {
                        if (job.getFirstName().toLowerCase().replace(" ", "").contains(charString.toLowerCase().trim().replace(" ", "")) || job.getLastName().toLowerCase().replace(" ", "").contains(charString.toLowerCase().trim().replace(" ", "")) || job.getJobTiming().toLowerCase().replace(" ", "").contains(charString.toLowerCase().trim().replace(" ", "")) || job.getJobDescription().toLowerCase().replace(" ", "").contains(charString.toLowerCase().trim().replace(" ", "")) || job.getSub_status_text().toLowerCase().replace(" ", "").contains(charString.toLowerCase().trim().replace(" ", "")) || job.getCustomer_identity().toLowerCase().replace(" ", "").contains(charString.toLowerCase().trim().replace(" ", "")) || job.getAvailable().toLowerCase().replace(" ", "").contains(charString.toLowerCase().trim().replace(" ", ""))|| job.getReferred_text().toLowerCase().replace(" ", "").contains(charString.toLowerCase().trim().replace(" ", "")))
                        {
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
                // Replacing filteredList here on the UI thread is what getCount and getView then
                // read.
                filteredList = (ArrayList<JobsModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    /**
     * Counts filteredList so the list size follows the current filter.
     */
    @Override
    public int getCount() {
        return filteredList.size();
    }
    /**
     * Returns the position boxed, not the job; the job is filteredList.get(position).
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Receives the job whose Review text was tapped.
     */
    public interface ClickListener
    {
        void onItemClick(JobsModel model);


    }
    /**
     * Replaces any earlier listener; one listener per adapter.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
