package com.prilanor.rocketagentapp.ui;

import java.util.Locale;

public class Utils {

    /**
     * The amount typed by the user, as the payment SDK takes it: two decimals, e.g. "11.00". One it cannot read
     * goes on as typed, for the SDK to refuse.
     */
    public static String getAmountFormat(String amount) {
        try {
            return String.format(Locale.US, "%.2f", Double.parseDouble(amount.trim()));
        } catch (NumberFormatException e) {
            return amount;
        }
    }
}
