/*
 * A single null-safe equality test that defers to a.equals(b) when a is not null.
 */
package com.cydelor.challenge.utils;

public class EqualsUtil {

    /**
     * Null-safe; two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
