/*
 * Runs the whole billing and payment path end to end under Robolectric against the backend that
 * these posts reach. A job is driven to completed and billed on PaymentDetails. It is then paid in
 * cash, by card, in split parts, or as the rest of a part payment, and the job's sub_status is
 * read back from the server. Static helpers build each stage and are shared with PaymentRulesTest:
 * completedJob and paidJob create server state through direct posts, and bill sets the statics and
 * preferences PaymentDetails opens with. Options, firstPartInCash, payByCard and confirmPaid press
 * through the screens, each returning or waiting for the next one.
 */
package app.tellero.Payment;

import static app.tellero.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stripe.android.Stripe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

import app.tellero.Activity.JobProgress.AcceptedJob;
import app.tellero.Activity.Payment.CardDetails;
import app.tellero.Activity.Payment.CashPayment;
import app.tellero.Activity.Payment.PaymentDetails;
import app.tellero.Activity.Payment.PaymentOptions;
import app.tellero.Activity.Payment.PaymentReceipt;
import app.tellero.Activity.Payment.PaymentSuccessfull;
import app.tellero.Activity.Payment.Signature;
import app.tellero.Activity.Payment.SplitAmount;
import app.tellero.Activity.Payment.SplitPaymentDetails;
import app.tellero.Model.JobsModel;
import app.tellero.R;
import app.tellero.TestSupport;
import app.tellero.Utils.Constant;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PaymentTest {
    /**
     * Each backend call here is this base plus a method name. The vendor_id "17" posted with it is
     * the seed vendor's id, which AccountTest expects after the seed login.
     */
    static final String API = "https://connect.vendorportal.example/api/VendorApi/";

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in as the seed vendor, the same vendor the direct posts below
        // act for.
        TestSupport.host();
        TestSupport.logIn(TestSupport.SEED_EMAIL, TestSupport.SEED_PASSWORD);
    }

    /** A customer's request for the seed vendor, driven to completed after 1 h 30 min of work. */
    static String completedJob(String type) {
        // The request is added for the seed email, so the job belongs to the vendor logged in by
        // setUp. Its returned id is what the status posts and later lookups use.
        String id = Backend.addJobRequest(TestSupport.SEED_EMAIL, type, "Paula Payer", "Fix the tap", "10 - 11 AM");
        // The steps are posted in order: accepted, en route, started, completed. Each carries the
        // same worked time, 5400000 ms = 90 min, which matches "01 : 30 : 00".
        for (String step : new String[]{"doAcceptTheJob", "doEnrouteTheJob", "doStartTheJob", "doCompleteTheJob"}) {
            TestSupport.post(API + step, "vendor_id", "17", "job_id", id, "completion_time_miliseconds", "5400000", "completion_time_formatted", "01 : 30 : 00");
        }
        return id;
    }

    /** The bill as AcceptedJob opens it once the job is completed. */
    static PaymentDetails bill(String jobId, String type) {
        // The job id goes into the login preferences, and the AcceptedJob statics take the vendor
        // id and token stored there by the login. All of this is set before the screen is opened.
        // The path with isFromAccept false and the job passed as the "data" extra is shown in
        // blueJobIsChargedByItsRatesForTheWorkedTime.
        SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        login.edit().putString("job_id", jobId).commit();
        Constant.JOB_TYPE = type;
        AcceptedJob.isFromAccept = true;
        AcceptedJob.jobId = jobId;
        AcceptedJob.venderId = login.getString("id", "");
        AcceptedJob.accessToken = login.getString("access_token", "");
        // The static worked time is set to 1 h 30 min on each call, so every bill starts from that
        // time even after an earlier screen changed it.
        PaymentDetails.time = 5400000;
        return TestSupport.open(PaymentDetails.class);
    }

    /** Bills a white job at the given hourly price and opens the payment options it leads to. */
    static PaymentOptions options(String jobId, String pricePerHour) throws Exception {
        // The hourly price and the note are filled in before Charge is pressed. The activity
        // Charge starts is then opened as PaymentOptions.
        PaymentDetails bill = bill(jobId, "white");
        ((EditText) bill.findViewById(R.id.price_per_hour_payment_details)).setText(pricePerHour);
        ((EditText) bill.findViewById(R.id.additional_note_payment_details)).setText("Replaced the washer");
        bill.findViewById(R.id.charge_payment_details).performClick();
        return (PaymentOptions) TestSupport.open(TestSupport.nextScreen(bill));
    }

    /** A job billed at total, already paid in part (or whole) through the app's payment call. */
    static String paidJob(String total, String... cashThenCard) {
        // The first amount is paid in cash and each later one by card with a token. Every post
        // repeats the same bill: 60.00 service plus 7.8 tax plus one 11.00 item, 78.80 in all. For
        // example, paidJob("78.80", "30", "48.80") pays 30 in cash, then 48.80 by card, which
        // settles it.
        String job = completedJob("white");
        for (int i = 0; i < cashThenCard.length; i++) {
            TestSupport.post(API + "doPaymentForTheJob", "vendor_id", "17", "job_id", job, "total_amount", total, "amount_tobe_paid", cashThenCard[i],
                    "payment_method", i == 0 ? "cash" : "card", "stripe_token", i == 0 ? "" : "tok_visa", "service_charge_type", "Hour",
                    "service_charge_price", "40", "service_amount", "60.00", "tax_amount", "7.8", "additional_note", "Replaced the washer",
                    "edited_duration_formatted", "01 : 30 : 00", "edited_duration_miliseconds", "5400000", "deduction_price", "0",
                    "additional_item", "[{\"name\":\"Washer\",\"quantity\":\"2\",\"unit_price\":\"5\",\"tax\":\"10\",\"total_price\":\"11.00\"}]");
        }
        // Screens opened directly afterwards, such as PaymentOptions, Signature and
        // PaymentReceipt, get no job in their intent. The job is therefore put in the login
        // preferences for them.
        RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE).edit().putString("job_id", job).commit();
        return job;
    }

    /**
     * Reads the job back from the server. Tests use its sub_status to see whether a payment was
     * recorded.
     */
    static JSONObject details(String jobId) throws Exception {
        return TestSupport.post(API + "getJobDetailsById", "vendor_id", "17", "job_id", jobId).getJSONObject("data");
    }


    /**
     * The text is set directly, so the view must be an EditText. Text watchers on it still run, as
     * they do on typing.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Splits the bill into the given number of parts, pays the first in cash and opens the next part. */
    static SplitPaymentDetails firstPartInCash(PaymentOptions options, String parts, String amount) throws Exception {
        // Presses the split option, enters the part count and the first part's amount, chooses
        // cash, then presses Continue on the cash screen, which leads on to the next part.
        options.findViewById(R.id.layout_split_payment_options).performClick();
        SplitAmount split = (SplitAmount) TestSupport.open(TestSupport.nextScreen(options));
        type(split, R.id.split_amount_number, parts);
        split.findViewById(R.id.continue_btn_split_amount).performClick();
        SplitPaymentDetails first = (SplitPaymentDetails) TestSupport.open(TestSupport.nextScreen(split));
        assertEquals("Payment 1 of " + parts, text(first, R.id.number_of_split_payment));
        type(first, R.id.et_amount_split_payment_details, amount);
        first.findViewById(R.id.layout_cash_split_payment_details).performClick();
        CashPayment cash = (CashPayment) TestSupport.open(TestSupport.nextScreen(first));
        cash.findViewById(R.id.continue_btn_cash_payment).performClick();
        return (SplitPaymentDetails) TestSupport.open(TestSupport.nextScreen(cash));
    }

    /** Fills the card form with a test card and submits it. */
    static void payByCard(CardDetails card) {
        // Waits until the latest dialog, the load named "the vendor's card key", has closed before
        // filling the form.
        TestSupport.waitUntil("the vendor's card key", () -> !ShadowDialog.getLatestDialog().isShowing());
        type(card, R.id.card_number_card_details, "4242424242424242");
        type(card, R.id.expiry_card_details, "1230");
        type(card, R.id.cvv_card_details, "123");
        // The inputs reformat as they are typed: sixteen digits are grouped in fours, and 1230
        // becomes 12/30.
        assertEquals("4242 4242 4242 4242", text(card, R.id.card_number_card_details));
        assertEquals("12/30", text(card, R.id.expiry_card_details));
        card.findViewById(R.id.continue_card_details).performClick();
    }

    /** Waits for CardDetails' "paid" alert, checks its message and presses Ok. */
    static void confirmPaid(String amount) {
        // The message goes through String.valueOf, so a null message compares as "null" instead of
        // throwing while the alert is not yet there.
        TestSupport.waitUntil("the paid alert", () -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("has been paid"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message must name the amount exactly as the screen formats it, for example "20" in
        // the comma-locale test and "67.80" elsewhere. It must then give a transaction id
        // beginning with txn_.
        assertTrue(String.valueOf(shadowOf(alert).getMessage()).startsWith("Amount of " + amount + " has been paid successfully.\nTransaction ID:txn_"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @After
    public void declineCardsAgain() {
        // With no token set, the card call is answered as declined, which
        // declinedCardLeavesTheJobUnpaid relies on. Clearing it after each test keeps a token set
        // by one test from paying in the next.
        Stripe.answerWithTokenForTests(null);
    }

    @Test
    public void cashPaysTheWholeBill() throws Exception {
        String job = completedJob("white");
        PaymentOptions options = options(job, "40");
        // 1 h 30 min at 40 an hour, plus 13% tax
        assertEquals("$67.80", text(options, R.id.amount_payment_options));
        options.findViewById(R.id.layout_cash_payment_options).performClick();
        CashPayment cash = (CashPayment) TestSupport.open(TestSupport.nextScreen(options));
        type(cash, R.id.note_cash_payment, "Paid at the door");
        cash.findViewById(R.id.continue_btn_cash_payment).performClick();

        // Continue on the cash screen records the payment, goes to Signature, and the toast names
        // the whole 67.80.
        assertEquals(Signature.class.getName(), TestSupport.nextScreen(cash).getComponent().getClassName());
        assertEquals("Amount 67.80 has been paid successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("paid", details(job).getString("sub_status"));
    }

    /**
     * A blue job is priced from the server's rate list, not a typed hourly price, so the list must
     * hold its two rates before the charge is checked.
     */
    @Test
    public void blueJobIsChargedByItsRatesForTheWorkedTime() throws Exception {
        PaymentDetails bill = bill(completedJob("blue"), "blue");
        RecyclerView rates = bill.findViewById(R.id.recyclerPrice);
        TestSupport.waitUntil("the rates", () -> rates.getAdapter() != null && rates.getAdapter().getItemCount() == 2);
        // 1 h 30 min: the first hour at 80 and one more started hour at 60, plus 13% tax
        TestSupport.waitUntil("the charge", () -> "158.20".equals(text(bill, R.id.final_price_payment_details)));
        // The time editor shows 30 in the minutes field, from the 1 h 30 min set by bill. The
        // charge stays 158.20 until the hours change.
        bill.findViewById(R.id.edit_payment_details).performClick();
        assertEquals("30", text(bill, R.id.minutes_payment_details));
        TestSupport.waitUntil("the unchanged charge", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("158.20", text(bill, R.id.final_price_payment_details));
        type(bill, R.id.hours_payment_details, "3");
        // 3 h 30 min: 80 + 3 x 60 = 260, plus 13% tax
        TestSupport.waitUntil("the new charge", () -> "293.80".equals(text(bill, R.id.final_price_payment_details)));

        // opened from the Done list, the rates come with the listed job
        JobsModel listed = new JobsModel();
        // Copies the label and value of each of the server's service_rate entries into the listed
        // job.
        listed.setServiceRate(new ArrayList<>());
        JSONArray rateList = details(AcceptedJob.jobId).getJSONArray("service_rate");
        for (int i = 0; i < rateList.length(); i++) {
            JobsModel.ServiceRate rate = new JobsModel.ServiceRate();
            rate.setLabel(rateList.getJSONObject(i).getString("label"));
            rate.setValue(rateList.getJSONObject(i).getString("value"));
            listed.getServiceRate().add(rate);
        }
        // With isFromAccept false, the screen takes the rates from the "data" extra. The time is
        // set again so this bill also covers 1 h 30 min and gives 158.20.
        AcceptedJob.isFromAccept = false;
        PaymentDetails.time = 5400000;
        PaymentDetails fromList = (PaymentDetails) TestSupport.open(new Intent(bill, PaymentDetails.class).putExtra("data", listed));
        TestSupport.waitUntil("the charge", () -> "158.20".equals(text(fromList, R.id.final_price_payment_details)));
    }

    @Test
    public void cardPaysWithTheCardServicesToken() throws Exception {
        String job = completedJob("white");
        PaymentOptions options = options(job, "40");
        options.findViewById(R.id.layout_card_payment_options).performClick();
        CardDetails card = (CardDetails) TestSupport.open(TestSupport.nextScreen(options));
        // The token answer is set after CardDetails opens and before the form is submitted, so the
        // payment call receives it.
        Stripe.answerWithTokenForTests("tok_visa");
        payByCard(card);
        confirmPaid("67.80");
        assertEquals(Signature.class.getName(), TestSupport.nextScreen(card).getComponent().getClassName());
        assertEquals("paid", details(job).getString("sub_status"));
    }

    @Test
    public void declinedCardLeavesTheJobUnpaid() throws Exception {
        String job = completedJob("white");
        PaymentOptions options = options(job, "40");
        options.findViewById(R.id.layout_card_payment_options).performClick();
        CardDetails card = (CardDetails) TestSupport.open(TestSupport.nextScreen(options));
        payByCard(card);
        // No next screen opens, and the server still reports notpaid.
        TestSupport.waitUntil("the declined message", () -> "Your card was declined: no payment service is available.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(card).getNextStartedActivity());
        assertEquals("notpaid", details(job).getString("sub_status"));
    }

    @Test
    public void splitPaysCashThenTheRestByCard() throws Exception {
        String job = completedJob("white");
        SplitPaymentDetails last = firstPartInCash(options(job, "40"), "2", "40");
        assertEquals("Payment 2 of 2", text(last, R.id.number_of_split_payment));
        // 67.80 - 40 = 27.8 is left for part 2, which the card pays in full; confirmPaid sees it
        // as 27.80.
        assertEquals("27.8 is remaining", text(last, R.id.remaining_payment_amount_split_payment_details));
        last.findViewById(R.id.layout_debitcard_split_payment_details).performClick();
        CardDetails card = (CardDetails) TestSupport.open(TestSupport.nextScreen(last));
        Stripe.answerWithTokenForTests("tok_visa");
        payByCard(card);
        confirmPaid("27.80");
        assertEquals(Signature.class.getName(), TestSupport.nextScreen(card).getComponent().getClassName());
        assertEquals("paid", details(job).getString("sub_status"));
    }

    @Test
    public void commaDecimalLocaleKeepsItemsAndSplitTotals() throws Exception {
        // The default locale is switched to German, which formats decimals with a comma. The
        // finally block restores it so later tests are not affected.
        Locale given = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            PaymentDetails bill = bill(completedJob("white"), "white");
            type(bill, R.id.price_per_hour_payment_details, "40");
            type(bill, R.id.additional_note_payment_details, "Replaced the washer");
            bill.findViewById(R.id.add_item_layout_payment_details).performClick();
            PaymentRulesTest.item("Washer", "2", "5", "10");
            // The total still reads 78.80 with a point under this locale.
            assertEquals("78.80", text(bill, R.id.final_price_payment_details));
            bill.findViewById(R.id.charge_payment_details).performClick();
            SplitPaymentDetails second = firstPartInCash((PaymentOptions) TestSupport.open(TestSupport.nextScreen(bill)), "3", "40");
            // 78.80 - 40 = 38.8 is left after part 1 of 3. Part 2 then pays 20 by card, leaving
            // 18.8 for part 3.
            assertEquals("38.8 is remaining", text(second, R.id.remaining_payment_amount_split_payment_details));
            type(second, R.id.et_amount_split_payment_details, "20");
            second.findViewById(R.id.layout_debitcard_split_payment_details).performClick();
            CardDetails card = (CardDetails) TestSupport.open(TestSupport.nextScreen(second));
            Stripe.answerWithTokenForTests("tok_visa");
            payByCard(card);
            confirmPaid("20");
            // After a split part is paid by card, the next screen is the following part, not
            // Signature.
            SplitPaymentDetails last = (SplitPaymentDetails) TestSupport.open(TestSupport.nextScreen(card));
            assertEquals("Payment 3 of 3", text(last, R.id.number_of_split_payment));
            assertEquals("18.8 is remaining", text(last, R.id.remaining_payment_amount_split_payment_details));
        } finally {
            Locale.setDefault(given);
        }
    }

    @Test
    public void partlyPaidJobPaysWhatIsStillDue() throws Exception {
        // The job is billed at 78.80 with 30 already paid in cash, so 78.80 - 30 = 48.80 is due
        // when PaymentOptions opens without an intent.
        String job = paidJob("78.80", "30");
        PaymentOptions.isPartialPayment = true; // as the Done list does for a partly paid job
        PaymentOptions options = TestSupport.open(PaymentOptions.class);
        TestSupport.waitUntil("the amount due", () -> "$48.80".equals(text(options, R.id.amount_payment_options)));
        options.findViewById(R.id.layout_cash_payment_options).performClick();
        CashPayment cash = (CashPayment) TestSupport.open(TestSupport.nextScreen(options));
        cash.findViewById(R.id.continue_btn_cash_payment).performClick();
        assertEquals(Signature.class.getName(), TestSupport.nextScreen(cash).getComponent().getClassName());
        assertEquals("paid", details(job).getString("sub_status"));
    }

    @Test
    public void signatureIsUploadedForThePaidJob() throws Exception {
        // For a fully paid job, Signature refuses to continue while the pad is empty.
        String job = paidJob("78.80", "78.80");
        Signature screen = TestSupport.open(Signature.class);
        screen.findViewById(R.id.continue_signature).performClick();
        assertEquals("Signature cannot be empty", ShadowToast.getTextOfLatestToast());
        View pad = screen.findViewById(R.id.signature_pad);
        // Down, move and up events at rising times draw one stroke from (20,20) through (120,80)
        // to (200,60). That is enough for Continue to open PaymentSuccessfull.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, 60, 0));
        screen.findViewById(R.id.continue_signature).performClick();
        assertEquals(PaymentSuccessfull.class.getName(), TestSupport.nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void invoiceIsSentByEmailAndByPhone() throws Exception {
        paidJob("78.80", "78.80");
        PaymentSuccessfull screen = TestSupport.open(PaymentSuccessfull.class);
        type(screen, R.id.email_payment_successfull, "paula@customer.test");
        screen.findViewById(R.id.send_btn_email_payment_successfull).performClick();
        TestSupport.waitUntil("the sent message", () -> "Invoice has been sent to customer successfully".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.phone_payment_successfull, "4165550123");
        // The phone field puts +1 in front of the typed digits.
        assertEquals("+14165550123", text(screen, R.id.phone_payment_successfull));
        // Toasts are cleared because the email send left the same text. The wait below can then
        // only pass on the toast from the phone send.
        ShadowToast.reset();
        screen.findViewById(R.id.send_btn_phone_payment_successfull).performClick();
        TestSupport.waitUntil("the sent message", () -> "Invoice has been sent to customer successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void receiptShowsTheChargeItemsAndEachPayment() throws Exception {
        // 30 is paid in cash and 48.80 by card against the 78.80 bill.
        paidJob("78.80", "30", "48.80");
        PaymentReceipt receipt = TestSupport.open(PaymentReceipt.class);
        TestSupport.waitUntil("the receipt", () -> "78.80".equals(text(receipt, R.id.total_amount_payment_details)));
        assertEquals("Service charge (Hour)", text(receipt, R.id.service_charge_type_payment_details));
        // The subtotal of 71.00 is the 60.00 service charge plus the 11.00 item, before the 7.8
        // tax.
        assertEquals("71.00", text(receipt, R.id.subtotal_popup_payment_details));
        assertEquals("Replaced the washer", text(receipt, R.id.note_popup_payment_details));
        RecyclerView charge = receipt.findViewById(R.id.recyclerPrice);
        assertEquals(1, charge.getAdapter().getItemCount());
        TestSupport.waitUntil("the worked time", () -> "01 : 30".equals(text(receipt, R.id.hrs_popup_payment_details)));
        ListView items = receipt.findViewById(R.id.additional_item_cost_listview_popup_paymentdetails);
        assertEquals(1, items.getAdapter().getCount());
        ListView payments = receipt.findViewById(R.id.payment_method_details_popup_payment_details);
        assertEquals(2, payments.getAdapter().getCount());
        // Row 1 is built from the adapter to read the second payment, the card one.
        View second = payments.getAdapter().getView(1, null, payments);
        assertEquals("card", text2(second, R.id.method_name_child_popup_payment_details_payment_methods));
        assertEquals("48.80", text2(second, R.id.amount_child_popup_payment_details_payment_methods));
    }

    /**
     * Works like TestSupport.text but reads from a list row view instead of an activity.
     */
    static String text2(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
