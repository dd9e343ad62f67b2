/*
 * Drives the bill screen and the split-amount screen under Robolectric and checks the money rules
 * they enforce. These rules are two-decimal price input, how items, tax and discount add up to the
 * final price, which item row an edit or delete touches, and the limits on split counts and split
 * amounts. Each test logs in first, builds a bill with PaymentTest.bill, fills it with
 * PaymentTest.type and the item helper here, and reads results back through TestSupport.text. The
 * add-item popup is found as the latest popup window, so each call to item must follow the click
 * that opens it.
 */
package app.tellero.Payment;

import static app.tellero.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.tellero.Activity.Payment.PaymentDetails;
import app.tellero.Activity.Payment.SplitAmount;
import app.tellero.Activity.Payment.SplitPaymentDetails;
import app.tellero.R;
import app.tellero.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PaymentRulesTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts from TestSupport's host and a login with the seed account, so the
        // screens below open for that vendor.
        TestSupport.host();
        TestSupport.logIn(TestSupport.SEED_EMAIL, TestSupport.SEED_PASSWORD);
    }


    /** Fills the add-item popup and presses Add; returns the popup. */
    static PopupWindow item(String name, String qty, String unit, String percent) {
        // The popup is whichever window the app showed last, so the caller must first click the
        // add or edit button. Returning it lets a test check whether Add closed it or kept it open
        // with a required-field marker.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup.getContentView();
        ((EditText) v.findViewById(R.id.item_name_popup_add_item)).setText(name);
        ((EditText) v.findViewById(R.id.item_quantity_popup_add_item)).setText(qty);
        ((EditText) v.findViewById(R.id.unit_price_popup_add_item)).setText(unit);
        ((EditText) v.findViewById(R.id.item_percentage_popup_add_item)).setText(percent);
        v.findViewById(R.id.add_btn_popup_add_item).performClick();
        return popup;
    }

    @Test
    public void priceFieldsKeepTwoDigitsAfterTheSeparator() {
        PaymentDetails bill = PaymentTest.bill("0", "white");
        EditText price = bill.findViewById(R.id.price_per_hour_payment_details);
        // "12.3" leaves one free decimal place. The "4" fills it to 12.34, and the "5" would be a
        // third digit, so the field drops it and the text stays 12.34.
        price.setText("12.3");
        price.getText().append("4");
        price.getText().append("5");
        assertEquals("12.34", price.getText().toString());
    }

    @Test
    public void totalFollowsItemsTaxAndDiscount() {
        PaymentDetails bill = PaymentTest.bill("0", "white");
        PaymentTest.type(bill, R.id.price_per_hour_payment_details, "40");
        assertEquals("67.80", text(bill, R.id.final_price_payment_details)); // 1.5 h x 40 = 60, tax 13% of 60

        bill.findViewById(R.id.add_item_layout_payment_details).performClick();
        // An all-empty form must not add a row: the popup stays open and the item-name marker
        // shows.
        PopupWindow empty = item("", "", "", "");
        assertTrue(empty.isShowing());
        assertEquals(View.VISIBLE, empty.getContentView().findViewById(R.id.req_fld_item_name_popup_add_item).getVisibility());
        // 2 x 5 = 10, plus 10% item tax, gives 11.00 in the popup's total before Add closes it.
        // Then 67.80 + 11.00 = 78.80.
        PopupWindow popup = item("Washer", "2", "5", "10");
        assertEquals("11.00", ((EditText) popup.getContentView().findViewById(R.id.total_price_popup_add_item)).getText().toString());
        assertTrue(!popup.isShowing());
        assertEquals("78.80", text(bill, R.id.final_price_payment_details)); // items carry only their own tax

        LinearLayout rows = bill.findViewById(R.id.container_add_item_patyment_details);
        // Editing row 0 and saving with quantity 3 replaces that row instead of adding one. That
        // gives 3 x 5 = 15 plus 10% = 16.50, so 67.80 + 16.50 = 84.30.
        rows.getChildAt(0).findViewById(R.id.edit_btn_add_item_payment_details).performClick();
        item("Washer", "3", "5", "10");
        assertEquals(1, rows.getChildCount());
        assertEquals("84.30", text(bill, R.id.final_price_payment_details));

        // A discount of 10 comes straight off the taxed total, 84.30 - 10 = 74.30, and not off the
        // 60 before tax.
        PaymentTest.type(bill, R.id.discount_price_payment_details, "10");
        assertEquals("74.30", text(bill, R.id.final_price_payment_details));
        // At 80 the total is expected to read 0.00, and Charge is refused with the toast below
        // even though the note is filled in.
        PaymentTest.type(bill, R.id.discount_price_payment_details, "80");
        assertEquals("0.00", text(bill, R.id.final_price_payment_details));
        PaymentTest.type(bill, R.id.additional_note_payment_details, "Replaced the washer");
        bill.findViewById(R.id.charge_payment_details).performClick();
        assertEquals("Discount amount is bigger that lumpsum/hourly charged amount", ShadowToast.getTextOfLatestToast());

        // Clearing the discount and deleting the only row brings the bill back to the plain hourly
        // charge.
        PaymentTest.type(bill, R.id.discount_price_payment_details, "");
        rows.getChildAt(0).findViewById(R.id.delete_btn_add_item_payment_details).performClick();
        assertEquals(0, rows.getChildCount());
        assertEquals("67.80", text(bill, R.id.final_price_payment_details));

        // Picks entry 1 of the charge-type list by building its row view from the adapter and
        // clicking it. This switches the bill to Lumpsum, where the 40 is charged once instead of
        // per hour.
        bill.findViewById(R.id.service_charge_type_layout_payment_details).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_cityservice);
        types.getAdapter().getView(1, null, types).findViewById(R.id.main_layout_child_popup_payment_details).performClick();
        assertEquals("Lumpsum", text(bill, R.id.service_charge_payment_details));
        assertEquals("45.20", text(bill, R.id.final_price_payment_details)); // 40 for the job, tax 13%
    }

    /**
     * Two rows with the same item name must stay distinct: edits and deletes act on the clicked
     * row's position, not on its name.
     */
    @Test
    public void itemRowsKeepTheChargeAndTheirOwnPlace() {
        PaymentDetails bill = PaymentTest.bill("0", "white");
        PaymentTest.type(bill, R.id.price_per_hour_payment_details, "40");
        PaymentTest.type(bill, R.id.additional_note_payment_details, "Replaced the washer");
        bill.findViewById(R.id.add_item_layout_payment_details).performClick();
        item("Washer", "2", "5", "10");
        // 60 + 7.80 tax + 11.00 item = 78.80, and 78.80 less 70 is 8.80. The discount still fits
        // while the item is on the bill.
        PaymentTest.type(bill, R.id.discount_price_payment_details, "70");
        assertEquals("8.80", text(bill, R.id.final_price_payment_details));
        LinearLayout rows = bill.findViewById(R.id.container_add_item_patyment_details);
        rows.getChildAt(0).findViewById(R.id.delete_btn_add_item_payment_details).performClick();
        bill.findViewById(R.id.charge_payment_details).performClick(); // 70 off is now more than the 60 charged
        assertEquals("Discount amount is bigger that lumpsum/hourly charged amount", ShadowToast.getTextOfLatestToast());

        PaymentTest.type(bill, R.id.discount_price_payment_details, "");
        bill.findViewById(R.id.add_item_layout_payment_details).performClick();
        item("Washer", "2", "5", "10");
        bill.findViewById(R.id.add_item_layout_payment_details).performClick();
        item("Washer", "1", "5", "0");
        // Row 1 is the second Washer. Editing it to quantity 3 at 0% gives 15.00, while the row
        // count stays at 2.
        rows.getChildAt(1).findViewById(R.id.edit_btn_add_item_payment_details).performClick();
        item("Washer", "3", "5", "0");
        assertEquals(2, rows.getChildCount());
        assertEquals("93.80", text(bill, R.id.final_price_payment_details)); // 67.80 + 11.00 + 15.00
        rows.getChildAt(1).findViewById(R.id.delete_btn_add_item_payment_details).performClick();
        assertEquals("78.80", text(bill, R.id.final_price_payment_details)); // the 15.00 row goes, not its namesake
    }

    @Test
    public void splitPartsAreCheckedAgainstWhatRemains() throws Exception {
        // The bill total is seeded in the "paymentdetails" preferences as 100.00, so the limits
        // below have a fixed base that the screen shows back as 100.0.
        RuntimeEnvironment.getApplication().getSharedPreferences("paymentdetails", Context.MODE_PRIVATE).edit().putString("total_amount", "100.00").commit();
        SplitAmount parts = TestSupport.open(SplitAmount.class);
        PaymentTest.type(parts, R.id.split_amount_number, "5");
        parts.findViewById(R.id.continue_btn_split_amount).performClick();
        // Five parts is refused and the allowed range is shown. Three is accepted and opens the
        // first part.
        assertEquals("Maximum split 4 minimum split 1", text(parts, R.id.req_fld_split_amount));
        PaymentTest.type(parts, R.id.split_amount_number, "3");
        parts.findViewById(R.id.continue_btn_split_amount).performClick();

        SplitPaymentDetails part = (SplitPaymentDetails) TestSupport.open(TestSupport.nextScreen(parts));
        assertEquals("Payment 1 of 3", text(part, R.id.number_of_split_payment));
        PaymentTest.type(part, R.id.et_amount_split_payment_details, "150");
        part.findViewById(R.id.layout_cash_split_payment_details).performClick();
        // 150 is over the 100 total, so pressing cash shows the error and starts no activity.
        assertEquals("Your amount exceeds total amount", text(part, R.id.req_fld_et_amount_split_payment_details));
        assertEquals(null, shadowOf(part).getNextStartedActivity());
        PaymentTest.type(part, R.id.et_amount_split_payment_details, "40");
        // Typing 40 updates the shown amount and the remainder at once, 100 - 40 = 60.00, before
        // any option is pressed.
        assertEquals("$40.00", text(part, R.id.tv_amount_split_payment_details));
        assertEquals("60.00 of 100.0 will remain after this payment", text(part, R.id.remaining_payment_amount_split_payment_details));
    }
}
