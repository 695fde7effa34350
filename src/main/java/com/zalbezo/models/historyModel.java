/*
 * Immutable row for the history list: amount, date and status strings, set once in the
 * constructor. historyAdapter formats the amount with getCurrency and shows the other two values
 * as they are stored.
 */
package com.zalbezo.models;

/** One encashment history row from the API. */
public class historyModel {
    private String amount;
    private String date;
    private String status;

    public historyModel(String amount, String date, String status) {
        this.amount = amount;
        this.date = date;
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
