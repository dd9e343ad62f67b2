/*
 * Value holder for one invoice or payment row. Every field, quantity, tax and prices included, is
 * a String that starts empty, so callers must parse the numbers themselves; an unset field holds
 * "" and not a parseable number.
 */
package app.tellero.Model;

/**
 * One invoice line; payment-method rows reuse it with only the name and the total price.
 */
public class ModelAdditionalItems {

    String name = "";
    String qty = "";
    String tax = "";
    String totalPrice = "";
    String unitprice = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(String unitprice) {
        this.unitprice = unitprice;
    }
}
