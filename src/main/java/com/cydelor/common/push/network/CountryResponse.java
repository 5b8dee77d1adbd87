/*
 * Gson fills the fields countryCode, code and message by name; getD/setD, getC/setC and getM/setM
 * read and write them in that order.
 */
package com.cydelor.common.push.network;

public class CountryResponse {

    String countryCode;
    int code;
    String message;

    public String getD() {
        return countryCode;
    }

    public void setD(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getC() {
        return code;
    }

    public void setC(int code) {
        this.code = code;
    }

    public String getM() {
        return message;
    }

    public void setM(String message) {
        this.message = message;
    }
}
