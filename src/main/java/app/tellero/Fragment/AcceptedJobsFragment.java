/*
 * Shows, in a searchable list, every job from the status groups in AllJobs.statusModelsList whose
 * status is "accepted", so that static list must be filled before the view is created. The list is
 * collected once in onCreateView, and the search box only narrows it through the adapter's filter.
 * Tapping a row stores the job id in the "logindetails" preferences, sets the static job flags in
 * Constant and isFromAccept, then opens AcceptedJob.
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
import app.tellero.Adapter.AcceptedJobsAdapter;
import app.tellero.Model.JobsModel;
import app.tellero.R;
import app.tellero.Utils.Constant;

import java.util.ArrayList;

public class AcceptedJobsFragment extends Fragment implements AcceptedJobsAdapter.ClickListener {

    private ListView listview_fragment_requestedjobs;
    private LinearLayout no_content_requested_jobs;
    private ArrayList<JobsModel> acceptedList;
    private SharedPreferences logindetails;
    private AcceptedJobsAdapter acceptedJobsAdapter;
    /**
     * Static, so it outlives this fragment; it is set true on each row tap and never cleared in
     * this class.
     */
    public static  boolean isFromAccept;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater1.inflate(R.layout.fragment_requested_jobs, null);
        acceptedList = new ArrayList<>();
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        listview_fragment_requestedjobs = view.findViewById(R.id.listview_fragment_requestedjobs);
        no_content_requested_jobs = view.findViewById(R.id.no_content_requested_jobs);
        EditText edtSearch = view.findViewById(R.id.edtSearch);
        // The adapter is built over the still-empty list; rows are added further down, and
        // notifyDataSetChanged at the end redraws it.
        acceptedJobsAdapter = new AcceptedJobsAdapter(getActivity(), R.layout.child_all_jobs, acceptedList);
        acceptedJobsAdapter.setOnItemClickListener(this);
        listview_fragment_requestedjobs.setAdapter(acceptedJobsAdapter);



        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters by the whole current text on each change; clearing the box passes an
                // empty string.
                acceptedJobsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Status is matched ignoring case, so "Accepted" also counts; the jobs of every matching
        // group are appended in group order.
        for (int i = 0; i < AllJobs.statusModelsList.size(); i++) {
            //Accepted Jobs only
            if (AllJobs.statusModelsList.get(i).getStatus().equalsIgnoreCase("accepted")) {
                for (int j = 0; j < AllJobs.statusModelsList.get(i).getJobsModelsList().size(); j++) {
                    acceptedList.add(AllJobs.statusModelsList.get(i).getJobsModelsList().get(j));
                }

            }
        }

        // Checked once here only: filtering down to no rows later does not bring back the empty
        // panel.
        if (acceptedList.size() == 0) {
            listview_fragment_requestedjobs.setVisibility(View.GONE);
            no_content_requested_jobs.setVisibility(View.VISIBLE);
        } else {
            listview_fragment_requestedjobs.setVisibility(View.VISIBLE);
            no_content_requested_jobs.setVisibility(View.GONE);
        }

        acceptedJobsAdapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onItemClick(JobsModel model) {

        // apply writes to disk in the background, but the new job_id is visible at once to reads
        // of the same preferences.
        SharedPreferences.Editor editor = logindetails.edit();
        editor.putString("job_id", model.getJobId());
        editor.apply();

        Constant.CREATEJOBFLAG = false;
        Intent intent = new Intent(getContext(), AcceptedJob.class);
        intent.putExtra("job_type", model.getJobType());
        // The raw type is set first and then normalized: "BLUE" becomes "blue", while any other
        // value, say "green", becomes "white"; the intent extra keeps the raw value.
        Constant.JOB_TYPE = model.getJobType();
        if (model.getJobType().equalsIgnoreCase("blue")) {
            Constant.JOB_TYPE = "blue";
        } else {
            Constant.JOB_TYPE = "white";
        }
        isFromAccept =true;
        startActivity(intent);
    }
}
