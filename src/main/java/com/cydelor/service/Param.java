/*
 * Pairs a key with a string value, and an int value is first turned into a string. toString builds
 * the query piece that BaseServer joins.
 */
package com.cydelor.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One query parameter of a BaseServer request; toString gives "key=value" with the value
 * URL-encoded.
 */
public class Param {
    public String key;
    public String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public Param(String key, int value) {
        this(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        try {
            // Only the value is encoded, with spaces as '+'. For example, ("q", "a b&c") gives
            // "q=a+b%26c", and a null value gives "q=".
            return key + "=" + (value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return key + "=" + value;
        }
    }
}
