/*
 * Immutable wrapper for a single code string, set by the constructor and read back through
 * getCode.
 */
package com.zalbezo.models;

/** The code of an encashment request. */
public class paymentCodeModel {
    private String code;

    public paymentCodeModel(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
