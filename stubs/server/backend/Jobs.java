// Part of the backend replacement: a stand-in for the app's real backend, which can't be reached.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.err;
import static backend.Backend.money;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.str;

/** Customers, jobs and their life cycle, notifications and the ratings customers gave. */
final class Jobs {
    static final class Customer {
        String id, firstName = "", lastName = "", image = "", phone = "", email = "", verified = "0", identity = "null", address = "", unit = "", lat = "", lng = "";
        String name() { return (firstName + " " + lastName).trim(); }
    }

    static final class Job {
        String id, vendorId, type = "white", title = "", description = "", constraint = "", timing = "", date, address = "", unit = "", lat = "", lng = "";
        final String[] images = {"", "", ""};
        Customer customer;
        boolean available = true;
        String referredText = "", referredColor = "";
        JsonArray serviceRate = new JsonArray();
        String status = "requested", sub = "requested";
        String completionFormatted = "", completionMs = "";
        // the job screen's panels: job info shown unfolded, the inspection and the quote with their pages
        final JsonObject panels = obj("show_full_job_details", 1, "inspection_active", 0, "inspection_text", "", "inspection_url", "",
                "quote_active", 0, "quote_text", "", "quote_url", "");
        Double totalDue;                                   // fixed by the first payment
        final List<Payments.Payment> payments = new ArrayList<>();
        JsonObject breakdown;                              // the charge details sent with the first payment
        JsonObject rateDetails = new JsonObject();         // the vendor's rating of the customer
        final String[] completionImages = {"", "", ""};
        final List<JsonObject> invoicesSent = new ArrayList<>();
        String customerRating = "", customerFeedback = "", customerRatedOn = ""; // the customer's rating of the vendor
    }

    static final List<Job> JOBS = new ArrayList<>();
    static final List<Customer> CUSTOMERS = new ArrayList<>();
    static JsonArray blueRates = new JsonArray();
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("MMM dd", Locale.US);

    private Jobs() {}

    static void routes(Map<String, Backend.Endpoint> m) {
        m.put("getQuickDetails", Jobs::getQuickDetails);
        m.put("getJobLists", Jobs::getJobLists);
        m.put("getJobDetailsById", r -> ok("", details(job(r))));
        m.put("doAcceptTheJob", Jobs::doAcceptTheJob);
        m.put("doEnrouteTheJob", r -> step(r, "accepted", "enroute", "You are on the way"));
        m.put("doStartTheJob", r -> step(r, "enroute", "inprogress", "Job started"));
        m.put("doCompleteTheJob", Jobs::doCompleteTheJob);
        m.put("doReschedulingJob", Jobs::doReschedulingJob);
        m.put("doCancelJob", Jobs::doCancelJob);
        m.put("doSendJobLink", Jobs::doSendJobLink);
        m.put("getTheJobLink", r -> ok("", bookingLink(Accounts.vendor(r))));
        m.put("doCreateJob", Jobs::doCreateJob);
        m.put("getNotifications", Jobs::getNotifications);
        m.put("getRatingDetails", Jobs::getRatingDetails);
    }

    static String bookingLink(Accounts.Account a) { return Backend.WEB_BASE + "book/" + a.id; }

    /** The vendor's job named by job_id. */
    static Job job(Backend.Req r) {
        Accounts.Account a = Accounts.vendor(r);
        for (Job j : JOBS) if (j.id.equals(r.s("job_id")) && j.vendorId.equals(a.id)) return j;
        throw new IllegalArgumentException("Job not found");
    }

    static List<Job> jobsOf(Accounts.Account a) {
        List<Job> l = new ArrayList<>();
        for (Job j : JOBS) if (j.vendorId.equals(a.id)) l.add(j);
        return l;
    }

    // ---------------------------------------------------------------- views

    private static String[] label(Job j) {
        switch (j.status + "/" + j.sub) {
            case "accepted/accepted": return new String[]{"Accepted", "#00A825"};
            case "accepted/enroute": return new String[]{"On the way", "#FF9900"};
            case "accepted/inprogress": return new String[]{"In progress", "#0077CC"};
            case "completed/notpaid": return new String[]{"Not paid", "#A80000"};
            case "completed/partial_paid": return new String[]{"Partially paid", "#FF9900"};
            case "completed/paid": return new String[]{"Paid", "#00A825"};
            case "completed/cancelled": return new String[]{"Cancelled", "#D80505"};
            default: return new String[]{"New request", "#F5A623"};
        }
    }

    /** A job as the lists show it. */
    static JsonObject item(Job j) {
        String[] l = label(j);
        JsonObject o = obj("job_id", j.id, "job_type", j.type, "status", j.status, "sub_status", j.sub,
                "first_name", j.customer.firstName, "last_name", j.customer.lastName, "customer_image", j.customer.image,
                "job_timing", j.timing, "job_date", j.date, "timing_constraint", j.constraint, "job_description", j.description,
                "customer_verified", j.customer.verified, "customer_identity", j.customer.identity, "available", String.valueOf(j.available),
                "referred_text", j.referredText, "referred_color", j.referredColor, "sub_status_text", l[0], "sub_status_color", l[1],
                "service_rate", j.serviceRate.deepCopy());
        if (j.status.equals("completed")) {
            o.addProperty("completion_time_formatted", j.completionFormatted.isEmpty() ? "00 : 00 : 00" : j.completionFormatted);
            o.addProperty("completion_time_miliseconds", j.completionMs.isEmpty() ? "0" : j.completionMs);
        }
        return o;
    }

    /** A job with everything the job screens read. */
    static JsonObject details(Job j) {
        JsonObject o = item(j);
        JsonObject completion = new JsonObject();
        if (j.status.equals("completed") && !j.sub.equals("cancelled")) {
            String duration = j.breakdown == null ? "" : str(j.breakdown, "edited_duration_formatted");
            completion = obj("edited_duration_formatted", duration.isEmpty() ? j.completionFormatted : duration,
                    "completion_image_one", j.completionImages[0], "completion_image_two", j.completionImages[1], "completion_image_three", j.completionImages[2]);
        }
        JsonObject payment = j.totalDue == null ? new JsonObject() : obj("total_amount", money(j.totalDue));
        JsonObject more = obj("job_title", j.title, "job_address", j.address, "job_unit", j.unit,
                "job_location_latitude", j.lat, "job_location_longitude", j.lng,
                "customer_id", j.customer.id, "phone", j.customer.phone, "customer_email", j.customer.email,
                "image_one", j.images[0], "image_two", j.images[1], "image_three", j.images[2],
                "completion_details", completion, "payment_details", payment, "rate_details", j.rateDetails.deepCopy());
        for (Map.Entry<String, JsonElement> e : more.entrySet()) o.add(e.getKey(), e.getValue());
        for (Map.Entry<String, JsonElement> e : j.panels.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private static JsonObject getQuickDetails(Backend.Req r) {
        Accounts.Account a = Accounts.vendor(r);
        double income = 0, ratingSum = 0;
        int rated = 0, done = 0;
        for (Job j : jobsOf(a)) {
            income += Payments.paid(j);
            if (!j.customerRating.isEmpty()) { ratingSum += Backend.amount(j.customerRating); rated++; }
            if (j.status.equals("completed") && !j.sub.equals("cancelled")) done++;
        }
        String rating = String.format(Locale.ROOT, "%.1f", rated == 0 ? 0 : ratingSum / rated);
        return ok("", obj("details", obj("income", "$" + money(income), "rating", rating, "points", a.points, "jobs_done", String.valueOf(done))));
    }

    private static JsonObject getJobLists(Backend.Req r) {
        List<Job> mine = jobsOf(Accounts.vendor(r));
        Comparator<Job> soonest = Comparator.comparing((Job j) -> j.date).thenComparing(j -> Integer.parseInt(j.id));
        JsonArray groups = new JsonArray();
        for (String status : new String[]{"requested", "accepted", "completed"}) {
            List<Job> l = new ArrayList<>();
            for (Job j : mine) if (j.status.equals(status)) l.add(j);
            l.sort(status.equals("completed") ? soonest.reversed() : soonest);
            JsonArray list = new JsonArray();
            for (Job j : l) list.add(item(j));
            groups.add(obj("status", status, "list", list));
        }
        return ok("", groups);
    }

    // ---------------------------------------------------------------- life cycle

    private static JsonObject doAcceptTheJob(Backend.Req r) {
        Job j = job(r);
        if (j.status.equals("accepted")) return ok("Job already accepted", (JsonElement) null);
        if (!j.status.equals("requested")) return err("This job can no longer be accepted, its status is: " + label(j)[0]);
        if (!j.available) return err("This job is no longer available");
        j.status = "accepted";
        j.sub = "accepted";
        notify(j, "job_accepted", "Job accepted", j.description + " for " + j.customer.name() + ", " + j.timing);
        return ok("Job accepted", (JsonElement) null);
    }

    /** accepted/from → accepted/to; repeating a step that is already done is answered as success. */
    private static JsonObject step(Backend.Req r, String from, String to, String message) {
        Job j = job(r);
        if (j.status.equals("accepted") && j.sub.equals(to)) return ok(message, (JsonElement) null);
        if (!j.status.equals("accepted") || !j.sub.equals(from)) return err("Not possible now, the job status is: " + label(j)[0]);
        j.sub = to;
        return ok(message, (JsonElement) null);
    }

    private static JsonObject doCompleteTheJob(Backend.Req r) {
        Job j = job(r);
        if (j.status.equals("completed") && !j.sub.equals("cancelled")) return ok("Job completed", (JsonElement) null);
        if (!j.status.equals("accepted") || !j.sub.equals("inprogress")) return err("The job has not been started");
        long ms;
        try { ms = Long.parseLong(r.s("completion_time_miliseconds")); } catch (NumberFormatException e) { return err("Invalid completion time"); }
        j.status = "completed";
        j.sub = "notpaid";
        j.completionMs = String.valueOf(ms);
        j.completionFormatted = r.s("completion_time_formatted");
        return ok("Job completed", (JsonElement) null);
    }

    private static JsonObject doReschedulingJob(Backend.Req r) {
        Job j = job(r);
        if (j.status.equals("completed")) return err("A completed job can't be rescheduled");
        LocalDate d = Backend.date(r.s("job_date_formatted"));
        if (d == null) return err("Please select a valid date");
        if (r.s("job_timing").isEmpty()) return err("Please select a time");
        j.date = d.format(Backend.DAY);
        j.timing = r.s("job_timing");
        notify(j, "job_rescheduled", "Job rescheduled", j.description + " for " + j.customer.name() + " moved to " + j.timing);
        return ok("Job rescheduled", (JsonElement) null);
    }

    private static JsonObject doCancelJob(Backend.Req r) {
        Job j = job(r);
        if (j.status.equals("completed")) return err(j.sub.equals("cancelled") ? "The job is already cancelled" : "A completed job can't be cancelled");
        j.status = "completed";
        j.sub = "cancelled";
        notify(j, "job_cancelled", "Job cancelled", j.description + " for " + j.customer.name() + " was cancelled");
        return ok("Job cancelled", (JsonElement) null);
    }

    /** Three callers: a job's link to given contacts, to the job's customer (customer_id), or the booking link (empty job_id). */
    private static JsonObject doSendJobLink(Backend.Req r) {
        Accounts.Account a = Accounts.vendor(r);
        String email = r.s("customer_email"), phone = r.s("customer_phone"), via = r.s("send_via");
        Job j = r.s("job_id").isEmpty() ? null : job(r);
        if (j != null && !r.s("customer_id").isEmpty()) {
            if (!r.s("customer_id").equals(j.customer.id)) return err("This customer does not belong to the job");
            email = j.customer.email;
            phone = j.customer.phone;
        }
        if (via.equals("email") && email.isEmpty()) return err("Please enter the customer's email");
        if (via.equals("phone") && phone.isEmpty()) return err("Please enter the customer's phone number");
        if (email.isEmpty() && phone.isEmpty()) return err("No email or phone number to send the link to");
        String link = j == null ? bookingLink(a) : Backend.WEB_BASE + "job/" + j.id;
        a.linksSent.add(obj("link", link, "email", email, "phone", phone, "send_via", via, "date_time", LocalDateTime.now().format(Backend.STAMP)));
        return ok("Link sent to the customer", link);
    }

    private static JsonObject doCreateJob(Backend.Req r) {
        Accounts.Account a = Accounts.vendor(r);
        if (a.enableWhiteJobs == 0) return err("Creating jobs is not enabled for your account");
        LocalDate d = Backend.date(r.s("job_date"));
        if (d == null) return err("Please select a valid date");
        for (String k : new String[]{"job_description", "job_address", "job_time", "customer_name"})
            if (r.s(k).isEmpty()) return err("Please fill in " + k.replace('_', ' '));
        Customer c = null;
        for (Customer k : CUSTOMERS) if (!r.s("customer_email").isEmpty() && k.email.equalsIgnoreCase(r.s("customer_email"))) c = k;
        if (c == null) {
            c = newCustomer(r.s("customer_name"));
            c.email = r.s("customer_email");
            c.phone = r.s("customer_phone");
        }
        Job j = newJob(a, c, "white", d, r.s("job_time").contains(" on ") ? r.s("job_time") : r.s("job_time") + " on " + d.format(SHORT));
        j.description = r.s("job_description");
        j.constraint = r.s("timing_const");
        j.address = r.s("job_address");
        j.unit = r.s("job_unit");
        String[] parts = {"image_one", "image_two", "image_three"};
        for (int i = 0; i < 3; i++) j.images[i] = Backend.storeOr(r.file(parts[i]), "");
        j.status = "accepted";
        j.sub = "accepted";
        notify(j, "job_accepted", "Job created", j.description + " for " + c.name() + ", " + j.timing);
        return ok("Job created", obj("job_id", j.id));
    }

    // ---------------------------------------------------------------- notifications, ratings

    static void notify(Job j, String type, String title, String body) {
        notify(j, type, title, body, LocalDateTime.now());
    }

    private static void notify(Job j, String type, String title, String body, LocalDateTime at) {
        Accounts.Account a = Accounts.byId(j.vendorId);
        int id = 1;
        for (Accounts.Account b : Accounts.ACCOUNTS) id += b.notifications.size();
        a.notifications.add(obj("id", String.valueOf(id), "job_id", j.id, "title", title, "body", body, "type", type,
                "date_time", at.format(Backend.STAMP), "status", "unread"));
    }

    /** Newest first, with the job's current state; listed notifications count as read afterwards. */
    private static JsonObject getNotifications(Backend.Req r) {
        Accounts.Account a = Accounts.vendor(r);
        List<JsonObject> l = new ArrayList<>(a.notifications);
        l.sort(Comparator.comparing((JsonObject n) -> str(n, "date_time")).thenComparing(n -> Integer.parseInt(str(n, "id"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject n : l) {
            JsonObject o = n.deepCopy();
            for (Job j : JOBS) if (j.id.equals(str(n, "job_id"))) {
                o.addProperty("job_status", j.status);
                o.addProperty("job_sub_status", j.sub);
                o.addProperty("referred_text", j.referredText);
                o.addProperty("referred_color", j.referredColor);
            }
            out.add(o);
            n.addProperty("status", "read");
        }
        return ok("", out);
    }

    private static JsonObject getRatingDetails(Backend.Req r) {
        Accounts.Account a = Accounts.vendor(r);
        LocalDate from = Backend.date(r.s("start_date")), to = Backend.date(r.s("end_date"));
        List<Job> rated = new ArrayList<>();
        for (Job j : jobsOf(a)) {
            if (j.customerRating.isEmpty()) continue;
            LocalDate d = LocalDate.parse(j.customerRatedOn);
            if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) rated.add(j);
        }
        rated.sort(Comparator.comparing((Job j) -> j.customerRatedOn).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (Job j : rated) rows.add(obj("id", j.id, "rating", j.customerRating, "feedback", j.customerFeedback, "first_name", j.customer.firstName,
                "last_name", j.customer.lastName, "job_date", j.customerRatedOn, "image_url", j.customer.image));
        return ok("", Backend.page(rows, r, "recent_ratings"));
    }

    // ---------------------------------------------------------------- creation, seed

    /** A known customer with that full name, or a new one. */
    static Customer customer(String fullName) {
        for (Customer c : CUSTOMERS) if (c.name().equalsIgnoreCase(fullName.trim())) return c;
        return newCustomer(fullName);
    }

    private static Customer newCustomer(String fullName) {
        Customer c = new Customer();
        int next = 301;
        for (Customer k : CUSTOMERS) next = Math.max(next, Integer.parseInt(k.id) + 1);
        c.id = String.valueOf(next);
        String[] n = fullName.trim().split("\\s+", 2);
        c.firstName = n[0];
        c.lastName = n.length > 1 ? n[1] : "";
        CUSTOMERS.add(c);
        return c;
    }

    private static Job newJob(Accounts.Account a, Customer c, String type, LocalDate date, String timing) {
        Job j = new Job();
        int next = 501;
        for (Job k : JOBS) next = Math.max(next, Integer.parseInt(k.id) + 1);
        j.id = String.valueOf(next);
        j.vendorId = a.id;
        j.customer = c;
        j.type = type.equalsIgnoreCase("blue") ? "blue" : "white";
        j.date = date.format(Backend.DAY);
        j.timing = timing;
        j.address = c.address;
        j.unit = c.unit;
        if (j.type.equals("blue")) {
            j.serviceRate = blueRates.deepCopy();
            j.referredText = "Referred job";
            j.referredColor = "#0077CC";
            j.lat = c.lat;
            j.lng = c.lng;
        }
        JOBS.add(j);
        return j;
    }

    /** A customer's request for today; timing is the slot text, e.g. "10 - 11 AM" or "Morning". */
    static Job addRequest(Accounts.Account a, String type, String customerName, String description, String timing) {
        LocalDate today = LocalDate.now();
        Job j = newJob(a, customer(customerName), type, today, timing + " on " + today.format(SHORT));
        j.description = description;
        j.title = description;
        notify(j, "new_job", "New job request", j.customer.name() + " requested: " + description + ", " + j.timing);
        return j;
    }

    static void seed(JsonObject seed) throws Exception {
        blueRates = seed.getAsJsonArray("blue_rates");
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            JsonObject o = e.getAsJsonObject();
            Customer c = new Customer();
            c.id = str(o, "id"); c.firstName = str(o, "first_name"); c.lastName = str(o, "last_name"); c.phone = str(o, "phone");
            c.email = str(o, "email"); c.verified = str(o, "customer_verified"); c.identity = str(o, "customer_identity");
            c.address = str(o, "address"); c.unit = str(o, "unit"); c.lat = str(o, "latitude"); c.lng = str(o, "longitude");
            c.image = Backend.seedFile(str(o, "customer_image"));
            CUSTOMERS.add(c);
        }
    }

    /** One seeded job; "day" is relative to today and "timing" the slot text. */
    static void seedJob(Accounts.Account a, JsonObject o) {
        Customer c = null;
        for (Customer k : CUSTOMERS) if (k.id.equals(str(o, "customer"))) c = k;
        LocalDate d = LocalDate.now().plusDays(o.get("day").getAsInt());
        Job j = newJob(a, c, str(o, "job_type"), d, str(o, "timing") + " on " + d.format(SHORT));
        j.title = str(o, "job_title");
        j.description = str(o, "job_description");
        j.constraint = str(o, "timing_constraint");
        j.status = str(o, "status");
        j.sub = str(o, "sub_status");
        j.completionMs = str(o, "completion_time_miliseconds");
        j.completionFormatted = str(o, "completion_time_formatted");
        if (o.has("rate_details")) j.rateDetails = o.getAsJsonObject("rate_details");
        if (o.has("customer_rating")) {
            j.customerRating = str(o.getAsJsonObject("customer_rating"), "rating");
            j.customerFeedback = str(o.getAsJsonObject("customer_rating"), "feedback");
            j.customerRatedOn = j.date;
        }
        for (Map.Entry<String, JsonElement> e : j.panels.entrySet()) if (o.has(e.getKey())) e.setValue(o.get(e.getKey()));
        if (o.has("payment")) Payments.seed(j, o.getAsJsonObject("payment"), d);
        LocalDateTime at = LocalDateTime.of(d, LocalTime.now()).minusMinutes(JOBS.size());
        if (j.status.equals("requested")) notify(j, "new_job", "New job request", c.name() + " requested: " + j.description + ", " + j.timing, at);
        if (j.status.equals("accepted")) notify(j, "job_accepted", "Job accepted", j.description + " for " + c.name() + ", " + j.timing, at);
        if (j.sub.equals("cancelled")) notify(j, "job_cancelled", "Job cancelled", j.description + " for " + c.name() + " was cancelled", at);
    }
}
