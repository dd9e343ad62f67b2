/*
 * Holds the strings of one notification row: title, body, type, job_status, job_sub_status,
 * referred_text and referred_color. Each field starts as an empty string, so a row filled from
 * partial data shows blanks instead of failing on null.
 */
package app.tellero.Model;

/**
 * One row of the notification list.
 */
public class NotificationModel {

    String title = "";
    String body = "";
    String type = "";
    String job_status = "";
    String job_sub_status = "";
    String referred_text = "";
    /**
     * Stored as a plain string like the other fields. This class does no colour parsing or
     * checking.
     */
    String referred_color = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJob_status() {
        return job_status;
    }

    public void setJob_status(String job_status) {
        this.job_status = job_status;
    }

    public String getJob_sub_status() {
        return job_sub_status;
    }

    public void setJob_sub_status(String job_sub_status) {
        this.job_sub_status = job_sub_status;
    }

    public String getReferred_text() {
        return referred_text;
    }

    public void setReferred_text(String referred_text) {
        this.referred_text = referred_text;
    }

    public String getReferred_color() {
        return referred_color;
    }

    public void setReferred_color(String referred_color) {
        this.referred_color = referred_color;
    }
}
