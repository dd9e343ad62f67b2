// Part of the backend replacement: a stand-in for the app's real backend, which can't be reached.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.amount;
import static backend.Backend.amountOr;
import static backend.Backend.err;
import static backend.Backend.money;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.str;
import static backend.Jobs.job;

/** Charges, payments (split or not), receipt, income, signature, invoice and the vendor's rating of a job. */
final class Payments {
    static final class Payment {
        String method, txn;
        double amount;
        LocalDateTime time;
    }

    /** The charge details the app sends with a payment, kept for the receipt. */
    private static final String[] BREAKDOWN = {"edited_duration_formatted", "edited_duration_miliseconds", "service_charge_type",
            "service_charge_price", "deduction_type", "deduction_price", "additional_note", "additional_item", "service_amount", "tax_amount", "note"};

    static double blueFeePercent;
    private static int paymentCount;

    private Payments() {}

    static void routes(Map<String, Backend.Endpoint> m) {
        m.put("getBlueJobTotalChargeAmount", Payments::getBlueJobTotalChargeAmount);
        m.put("doPaymentForTheJob", Payments::doPaymentForTheJob);
        m.put("doUploadSignature", Payments::doUploadSignature);
        m.put("sendInvoiceToCustomer", Payments::sendInvoiceToCustomer);
        m.put("getJobPayment", Payments::getJobPayment);
        m.put("doRateAndFeedbackTheJob", Payments::doRateAndFeedbackTheJob);
        m.put("getIncomeDetails", Payments::getIncomeDetails);
    }

    static double paid(Jobs.Job j) {
        double s = 0;
        for (Payment p : j.payments) s += p.amount;
        return s;
    }

    static double due(Jobs.Job j) { return j.totalDue == null ? 0 : Math.max(0, j.totalDue - paid(j)); }

    /** First rate for the first hour, second rate for each further started hour. */
    private static JsonObject getBlueJobTotalChargeAmount(Backend.Req r) {
        Jobs.Job j = job(r);
        if (!j.type.equals("blue") || j.serviceRate.size() < 2) return err("This job has no service rates");
        long ms = (long) amountOr(r.s("edited_duration_miliseconds"), 0);
        long hours = Math.max(1, (ms + 3_599_999) / 3_600_000);
        double first = amount(str(j.serviceRate.get(0).getAsJsonObject(), "value"));
        double next = amount(str(j.serviceRate.get(1).getAsJsonObject(), "value"));
        return ok("", obj("total_amount", money(first + (hours - 1) * next)));
    }

    private static JsonObject doPaymentForTheJob(Backend.Req r) {
        Jobs.Job j = job(r);
        if (!j.status.equals("completed")) return err("The job must be completed before it is paid");
        if (j.sub.equals("cancelled")) return err("A cancelled job can't be paid");
        if (j.sub.equals("paid")) return err("This job is already paid");
        String method = r.s("payment_method");
        if (!method.equals("cash") && !method.equals("card")) return err("Unknown payment method");
        if (method.equals("card") && r.s("stripe_token").isEmpty()) return err("The card could not be charged");
        double total = amountOr(r.s("total_amount"), 0);
        if (j.totalDue == null && total <= 0) return err("Invalid total amount");
        double due = j.totalDue == null ? total : due(j);
        double part = amountOr(r.s("amount_tobe_paid"), 0);
        double now = part > 0 ? part : total > 0 ? total : due;
        if (now > due + 0.005) return err("The amount " + money(now) + " is more than the amount due (" + money(due) + ")");
        if (j.totalDue == null) {
            j.totalDue = total;
            j.breakdown = new JsonObject();
            for (String k : BREAKDOWN) j.breakdown.addProperty(k, r.s(k));
        }
        Payment p = record(j, method, now, LocalDateTime.now());
        return ok("Payment of " + money(now) + " recorded", p.txn);
    }

    private static Payment record(Jobs.Job j, String method, double amount, LocalDateTime at) {
        Payment p = new Payment();
        p.txn = String.format("txn_%06d", ++paymentCount);
        p.method = method;
        p.amount = amount;
        p.time = at;
        j.payments.add(p);
        j.sub = due(j) <= 0.005 ? "paid" : "partial_paid";
        return p;
    }

    private static JsonObject doUploadSignature(Backend.Req r) {
        Jobs.Job j = job(r);
        if (r.file("signature") == null) return err("Please sign before submitting");
        Backend.store(r.file("signature"));
        return ok("Signature uploaded successfully", (JsonElement) null);
    }

    private static JsonObject sendInvoiceToCustomer(Backend.Req r) {
        Jobs.Job j = job(r);
        if (j.payments.isEmpty()) return err("There is no payment to invoice yet");
        String email = r.s("customer_email"), phone = r.s("customer_phone"), via = r.s("sent_via");
        if (via.equals("email") && email.isEmpty()) return err("Please enter the customer's email");
        if (via.equals("phone") && phone.isEmpty()) return err("Please enter the customer's phone number");
        if (email.isEmpty() && phone.isEmpty()) return err("No email or phone number to send the invoice to");
        String link = Backend.WEB_BASE + "invoice/" + j.id;
        j.invoicesSent.add(obj("email", email, "phone", phone, "sent_via", via, "link", link, "date_time", LocalDateTime.now().format(Backend.STAMP)));
        return ok("Invoice sent to " + (via.equals("phone") || email.isEmpty() ? phone : email), link);
    }

    private static String plain(double v) { return BigDecimal.valueOf(Math.round(v * 100) / 100.0).stripTrailingZeros().toPlainString(); }

    private static String number(String s) { return plain(amountOr(s, 0)); }

    /** The receipt: charge, tax, items, totals and one split entry per payment. */
    private static JsonObject getJobPayment(Backend.Req r) {
        Jobs.Job j = job(r);
        if (j.payments.isEmpty()) return err("No payment has been made for this job");
        JsonObject b = j.breakdown;
        double service = amountOr(str(b, "service_amount"), 0), tax = amountOr(str(b, "tax_amount"), 0);
        String ms = str(b, "edited_duration_miliseconds").matches("\\d+") ? str(b, "edited_duration_miliseconds")
                : j.completionMs.matches("\\d+") ? j.completionMs : "null";
        JsonObject charge = obj("service_charge_type", str(b, "service_charge_type"), "service_charge_price", str(b, "service_charge_price"),
                "tax_percentage", service > 0 ? plain(tax * 100 / service) : "0", "tax_amount", money(tax), "service_amount", money(service),
                "total_amount", money(service + tax), "completion_time_miliseconds", ms);
        JsonArray items = new JsonArray();
        double itemsTotal = 0;
        JsonElement parsed;
        try { parsed = new JsonParser().parse(str(b, "additional_item")); } catch (RuntimeException e) { parsed = null; }
        if (parsed != null && parsed.isJsonArray()) for (JsonElement e : parsed.getAsJsonArray()) {
            JsonObject i = e.getAsJsonObject();
            itemsTotal += amountOr(str(i, "total_price"), 0);
            items.add(obj("item_name", str(i, "name"), "item_quantity", number(str(i, "quantity")), "unit_price", number(str(i, "unit_price")),
                    "tax_amount", number(str(i, "tax")), "total_price", money(amountOr(str(i, "total_price"), 0))));
        }
        double total = j.totalDue, fee = j.type.equals("blue") ? total * blueFeePercent / 100 : 0;
        JsonArray splits = new JsonArray();
        for (Payment p : j.payments) splits.add(obj("payment_method", p.method, "amount_tobe_paid", money(p.amount)));
        String note = str(b, "additional_note").isEmpty() ? str(b, "note") : str(b, "additional_note");
        return ok("", obj("payment_details", obj("service_charge_type", str(b, "service_charge_type")),
                "payment_details_array", Backend.arr(List.of(charge)),
                "time_details", Backend.arr(List.of(obj("note", note, "edited_duration_formatted", str(b, "edited_duration_formatted")))),
                "total_details", obj("subtotal", money(service + itemsTotal), "credits", money(0), "discount", money(amountOr(str(b, "deduction_price"), 0)),
                        "total", money(total), "application_fee", money(fee), "net_amount", money(total - fee)),
                "item_details", items, "split_details", splits, "due_amount", money(due(j))));
    }

    /** The vendor rates the customer of a completed job, with up to three completion photos. */
    private static JsonObject doRateAndFeedbackTheJob(Backend.Req r) {
        Jobs.Job j = job(r);
        if (!j.status.equals("completed") || j.sub.equals("cancelled")) return err("Only completed jobs can be rated");
        if (!r.s("customer_id").isEmpty() && !r.s("customer_id").equals(j.customer.id)) return err("This customer does not belong to the job");
        double rate = amountOr(r.s("rate"), 0);
        if (rate <= 0 || rate > 5) return err("Please select a rating");
        j.rateDetails = obj("rating", plain(rate), "feedback", r.s("feednack"));
        String[] parts = {"completion_image_one", "completion_image_two", "completion_image_three"};
        for (int i = 0; i < 3; i++) j.completionImages[i] = Backend.storeOr(r.file(parts[i]), j.completionImages[i]);
        return ok("Thank you for your feedback", j.rateDetails.deepCopy());
    }

    /** One row per payment received, newest first; the total covers the whole date range. */
    private static JsonObject getIncomeDetails(Backend.Req r) {
        Accounts.Account a = Accounts.vendor(r);
        LocalDate from = Backend.date(r.s("start_date")), to = Backend.date(r.s("end_date"));
        List<Object[]> found = new ArrayList<>();
        for (Jobs.Job j : Jobs.jobsOf(a)) for (Payment p : j.payments) {
            LocalDate d = p.time.toLocalDate();
            if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) found.add(new Object[]{j, p});
        }
        found.sort(Comparator.comparing((Object[] f) -> ((Payment) f[1]).time).reversed());
        double total = 0;
        List<JsonObject> rows = new ArrayList<>();
        for (Object[] f : found) {
            Jobs.Job j = (Jobs.Job) f[0];
            Payment p = (Payment) f[1];
            total += p.amount;
            rows.add(obj("amount_paid", money(p.amount), "customer_name", j.customer.name(), "transaction_time", p.time.format(Backend.STAMP),
                    "invoice_link", Backend.WEB_BASE + "invoice/" + j.id, "payment_method", p.method, "job_type", j.type));
        }
        JsonObject data = Backend.page(rows, r, "transactions");
        data.add("transaction_metrics", obj("total", money(total)));
        return ok("", data);
    }

    /** A seeded payment: the charge details plus "splits", each paid on the job's day at "time". */
    static void seed(Jobs.Job j, JsonObject o, LocalDate day) {
        j.totalDue = amount(str(o, "total_amount"));
        j.breakdown = new JsonObject();
        for (String k : BREAKDOWN) j.breakdown.addProperty(k, str(o, k));
        for (JsonElement e : o.getAsJsonArray("splits")) {
            JsonObject s = e.getAsJsonObject();
            record(j, str(s, "payment_method"), amount(str(s, "amount_tobe_paid")),
                    LocalDateTime.of(day, LocalTime.parse(str(s, "time"))));
        }
    }
}
