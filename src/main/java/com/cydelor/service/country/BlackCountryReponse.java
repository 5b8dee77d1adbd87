/*
 * Gson fills these fields by their names when PushRegServer's Retrofit service reads the answer.
 * data is null if the JSON lacks it.
 */
package com.cydelor.service.country;

import java.util.List;

/**
 * The countries where the app does not ask for a rating: {code, message, data: [country codes]}.
 */
public class BlackCountryReponse {
    int code;
    String message;
    List<String> data;

    public int getCode() {
        return code;
    }

    public List<String> getData() {
        return data;
    }
}
