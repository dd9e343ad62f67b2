package app.tellero.Model;

import java.util.ArrayList;

/**
 * One status group of the job lists ("requested", "accepted" or "Completed") with its jobs.
 */
public class AllJobsStatusModel {

    String status = "";
    /**
     * Starts empty rather than null; setJobsModelsList replaces the list itself, not its contents.
     */
    ArrayList<JobsModel> jobsModelsList = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<JobsModel> getJobsModelsList() {
        return jobsModelsList;
    }

    public void setJobsModelsList(ArrayList<JobsModel> jobsModelsList) {
        this.jobsModelsList = jobsModelsList;
    }
}
