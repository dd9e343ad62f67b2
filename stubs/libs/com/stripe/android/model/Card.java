// Stand-in for the Stripe Android SDK (not served by any registry here; card payments are a billing service, not rebuilt).
package com.stripe.android.model;

import java.util.Calendar;

/** Card fields with their checks; the expiry year has four digits. */
public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    /** All fields valid and the expiry month not past. */
    public boolean validateCard() {
        if (!validateNumber() || !validateExpMonth() || !validateExpYear() || !validateCVC()) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        return expYear > now.get(Calendar.YEAR) || expMonth >= now.get(Calendar.MONTH) + 1;
    }

    /** 12 to 19 digits passing the Luhn check. */
    public boolean validateNumber() {
        // Only bare digits pass here; Stripe's Card removes spaces and hyphens from the number
        // before checking it.
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateExpMonth() {
        return expMonth != null && expMonth >= 1 && expMonth <= 12;
    }

    /** The year is this year or later. */
    public boolean validateExpYear() {
        return expYear != null && expYear >= Calendar.getInstance().get(Calendar.YEAR);
    }

    public boolean validateCVC() {
        return cvc != null && cvc.matches("\\d{3,4}");
    }
}
