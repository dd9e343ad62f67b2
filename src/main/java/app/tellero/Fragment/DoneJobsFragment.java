/*
 * Lists the jobs of every status group in AllJobs.statusModelsList whose status is "completed",
 * ignoring case, with a search box that passes its text to the adapter's filter. Tapping a job
 * stores its id in the "logindetails" preferences, sets Constant.JOB_TYPE, and then picks the next
 * screen by the job's sub status: payment details when unpaid, payment options when partly paid,
 * otherwise the rating screen. Each route hands over its state through static fields on Constant
 * or the target activity; only the unpaid route also passes the job itself as an intent extra.
 */
package app.tellero.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.tellero.Activity.JobProgress.AcceptedJob;
import app.tellero.Activity.JobProgress.AllJobs;
import app.tellero.Activity.JobProgress.JobRating;
import app.tellero.Activity.Payment.PaymentDetails;
import app.tellero.Activity.Payment.PaymentOptions;
import app.tellero.Adapter.DoneJobsAdapter;
import app.tellero.Model.JobsModel;
import app.tellero.R;
import app.tellero.Utils.Constant;

import java.util.ArrayList;

public class DoneJobsFragment extends Fragment implements DoneJobsAdapter.ClickListener {


    private LinearLayout no_content_requested_jobs;
    private ArrayList<JobsModel> doneList;
    private DoneJobsAdapter doneJobsAdapter;
    private ListView listview_fragment_requestedjobs;
    private SharedPreferences logindetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater1.inflate(R.layout.fragment_requested_jobs, null);
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        doneList = new ArrayList<>();
        listview_fragment_requestedjobs = view.findViewById(R.id.listview_fragment_requestedjobs);
        no_content_requested_jobs = view.findViewById(R.id.no_content_requested_jobs);
        EditText edtSearch = view.findViewById(R.id.edtSearch);



        // Built over the empty list; the loop below fills it, and notifyDataSetChanged makes the
        // adapter redraw.
        doneJobsAdapter = new DoneJobsAdapter(getActivity(), R.layout.child_all_jobs, doneList);
        doneJobsAdapter.setOnItemClickListener(this);
        listview_fragment_requestedjobs.setAdapter(doneJobsAdapter);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                doneJobsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        for (int i = 0; i < AllJobs.statusModelsList.size(); i++) {
            //Done Jobs only
            if (AllJobs.statusModelsList.get(i).getStatus().equalsIgnoreCase("Completed")) {
                for (int j = 0; j < AllJobs.statusModelsList.get(i).getJobsModelsList().size(); j++) {
                    doneList.add(AllJobs.statusModelsList.get(i).getJobsModelsList().get(j));
                }

            }
        }

        // The empty state is decided once, after collecting; search filtering later does not
        // change these visibilities.
        if (doneList.size() == 0) {
            listview_fragment_requestedjobs.setVisibility(View.GONE);
            no_content_requested_jobs.setVisibility(View.VISIBLE);
        } else {
            listview_fragment_requestedjobs.setVisibility(View.VISIBLE);
            no_content_requested_jobs.setVisibility(View.GONE);
        }

        doneJobsAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onItemClick(JobsModel model) {
        SharedPreferences.Editor editor = logindetails.edit();
        editor.putString("job_id", model.getJobId());
        editor.apply();

        // Only blue jobs also load AcceptedJob's static job id, vendor id and access token; the
        // last two default to an empty string when the preferences lack them.
        if (model.getJobType().equalsIgnoreCase("blue")) {
            Constant.JOB_TYPE = "blue";
            AcceptedJob.jobId = model.getJobId();
            AcceptedJob.venderId = logindetails.getString("id", "");
            AcceptedJob.accessToken = logindetails.getString("access_token", "");
        } else {
            Constant.JOB_TYPE = "white";

        }


        // Sub status is compared ignoring case; any value other than "notpaid" or "partial_paid"
        // falls through to the rating screen.
        if (model.getSubStatus().equalsIgnoreCase("notpaid")) {

            // The completion time must be a decimal long string, such as "5000"; anything else
            // throws NumberFormatException before the activity starts.
            PaymentDetails.time = Long.parseLong(model.getCompletionTimeMiliseconds());
            Intent intent = new Intent(getContext(), PaymentDetails.class);
            intent.putExtra("data", model);
            startActivity(intent);
        } else if (model.getSubStatus().equalsIgnoreCase("partial_paid")){

            // The static flag is set before starting and is not reset in this class.
            PaymentOptions.isPartialPayment=true;
            startActivity(new Intent(getActivity(), PaymentOptions.class));
        }
         else {
            Constant.JOBDONEFLAG =true;
            startActivity(new Intent(getActivity(), JobRating.class));

        }
    }
}
