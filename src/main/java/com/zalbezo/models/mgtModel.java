/*
 * Holds one second-level registration: contact details, bank account and paid flag, as mapped from
 * the database. In SecondaryPanel, the setters then overwrite key and you_code with the entry's
 * own key and its parent code's key. Each row therefore carries the two path segments of its node,
 * whatever the entry itself stored.
 */
package com.zalbezo.models;

/** A second level entry of mobile_register, with its key and code. */
public class mgtModel {
    private String name;
    private String email;
    private String bank;
    private String accName;
    private String accNumber;
    private String phone;
    private String paid;
    private String you_code;
    private String key;

    public mgtModel() {
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getBank() {
        return bank;
    }

    public String getAccName() {
        return accName;
    }

    public String getAccNumber() {
        return accNumber;
    }

    public String getPhone() {
        return phone;
    }

    public String getPaid() {
        return paid;
    }

    public String getYou_code() {
        return you_code;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Replaces any mapped you_code with the value given, which SecondaryPanel sets to the parent
     * node's key.
     */
    public void setYou_code(String you_code) {
        this.you_code = you_code;
    }
}
