/*
 * Read-only holder for one encashment request: amount, payee name and contacts, bank and account,
 * code and country, all strings. Firebase maps stored keys onto these fields by name through the
 * empty constructor, so a key such as bank_account must match its field exactly, and a key missing
 * from the data leaves its field null.
 */
package com.zalbezo.models;

/** An encashment request, read from primary_encash/<code>. */
public class encashModel {
    private String amount;
    private String name;
    private String email;
    private String phone;
    private String bank;
    private String bank_account;
    private String youcode;
    private String country;

    public encashModel() {
    }

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getBank() {
        return bank;
    }

    public String getBank_account() {
        return bank_account;
    }

    public String getYoucode() {
        return youcode;
    }

    public String getCountry() {
        return country;
    }
}
