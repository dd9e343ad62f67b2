/*
 * Holds one income record's six fields as Strings, each with a getter and setter pair. The fields
 * are also public, so callers can read or set them directly.
 */
package app.tellero.Activity.Others;

/**
 * Plain holder for one income entry, every value kept as the String it was set to.
 */
public class itemIncome {

    /**
     * No parsing happens here: an amount or date stays in whatever text form it was set in, and
     * each field is null until it is set.
     */
    public String Amount_paid,Customer_name,Datee,Invoice_link,Payment_method,Job_type;

    public String getAmount_paid() {
        return Amount_paid;
    }

    public void setAmount_paid(String amount_paid) {
        Amount_paid = amount_paid;
    }

    public String getCustomer_name() {
        return Customer_name;
    }

    public void setCustomer_name(String customer_name) {
        Customer_name = customer_name;
    }

    public String getDatee() {
        return Datee;
    }

    public void setDatee(String datee) {
        Datee = datee;
    }

    public String getInvoice_link() {
        return Invoice_link;
    }

    public void setInvoice_link(String invoice_link) {
        Invoice_link = invoice_link;
    }

    public String getPayment_method() {
        return Payment_method;
    }

    public void setPayment_method(String payment_method) {
        Payment_method = payment_method;
    }

    public String getJob_type() {
        return Job_type;
    }

    public void setJob_type(String job_type) {
        Job_type = job_type;
    }
}
