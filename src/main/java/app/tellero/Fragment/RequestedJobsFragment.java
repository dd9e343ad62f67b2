/*
 * Lists the jobs of every status group in AllJobs.statusModelsList whose status is "requested",
 * ignoring case, with a search box feeding the adapter's filter. The list is gathered once when
 * the view is created, so that static list must already be filled. Tapping a row stores the job id
 * in "logindetails", sets Constant.CREATEJOBFLAG and Constant.JOB_TYPE, and opens AcceptedJob with
 * the job type as an extra.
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
import app.tellero.Adapter.RequestedJobsAdapter;
import app.tellero.Model.JobsModel;
import app.tellero.R;
import app.tellero.Utils.Constant;

import java.util.ArrayList;

public class RequestedJobsFragment extends Fragment implements RequestedJobsAdapter.ClickListener {

    /**
     * Captured in onCreateView and used later as the Intent's context in onItemClick.
     */
    private Context context;
    private RequestedJobsAdapter requestedJobsAdapter;
    private ArrayList<JobsModel> requestedList;
    private SharedPreferences logindetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater1.inflate(R.layout.fragment_requested_jobs, null);
        context = getContext();
        requestedList = new ArrayList<>();
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        ListView listview_fragment_requestedjobs = view.findViewById(R.id.listview_fragment_requestedjobs);
        LinearLayout no_content_requested_jobs = view.findViewById(R.id.no_content_requested_jobs);
        EditText edtSearch = view.findViewById(R.id.edtSearch);


        // This fragment is given to the adapter twice, once in the constructor and once as the
        // item click listener.
        requestedJobsAdapter = new RequestedJobsAdapter(getActivity(), R.layout.child_all_jobs, requestedList, this);
        requestedJobsAdapter.setOnItemClickListener(this);
        listview_fragment_requestedjobs.setAdapter(requestedJobsAdapter);


        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs the filter on each text change with the full current text.
                requestedJobsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        for (int i = 0; i < AllJobs.statusModelsList.size(); i++) {
            //Requested Jobs only
            if (AllJobs.statusModelsList.get(i).getStatus().equalsIgnoreCase("requested")) {
                // addAll appends a whole group's jobs in order; several matching groups are
                // concatenated.
                requestedList.addAll(AllJobs.statusModelsList.get(i).getJobsModelsList());

            }
        }

        // The empty state is set once here, after the list is gathered.
        if (requestedList.size() == 0) {
            listview_fragment_requestedjobs.setVisibility(View.GONE);
            no_content_requested_jobs.setVisibility(View.VISIBLE);
        } else {
            listview_fragment_requestedjobs.setVisibility(View.VISIBLE);
            no_content_requested_jobs.setVisibility(View.GONE);
        }

        requestedJobsAdapter.notifyDataSetChanged();
        return view;
    }


    /**
     * Same as AcceptedJobsFragment, except isFromAccept is not set; AcceptedJob clears it on each
     * open.
     */
    @Override
    public void onItemClick(JobsModel model) {
        // apply saves in the background; readers of the same preferences see the new job_id at
        // once.
        SharedPreferences.Editor editor = logindetails.edit();
        editor.putString("job_id", model.getJobId());
        editor.apply();

        Constant.CREATEJOBFLAG = false;
        Intent intent = new Intent(context, AcceptedJob.class);
        intent.putExtra("job_type", model.getJobType());
        // Any type other than "blue", in any case, is stored as "white"; the extra keeps the raw
        // value, so "Blue" stays "Blue".
        if (model.getJobType().equalsIgnoreCase("blue")) {
            Constant.JOB_TYPE = "blue";
        } else {
            Constant.JOB_TYPE = "white";
        }
        startActivity(intent);

    }
}
