package app.tellero.Model;

/**
 * The work timer of one job: the elapsed time in ms, the wall-clock ms at which the screen was
 * left while it was running (0 for none), and whether it is paused.
 */
public class JobTimerVo {

    String jobId = "";
    long time = 0;
    /**
     * 0 means none; any other value is wall-clock ms and can be compared with
     * System.currentTimeMillis().
     */
    long backTime = 0;
    boolean paused = false;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getBackTime() {
        return backTime;
    }

    public void setBackTime(long backTime) {
        this.backTime = backTime;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
