/*
 * Gender codes for the contest server: getValue gives 1 for GENDERMAN and 2 for GENDERFEMAL.
 */
package com.melnetor.beautycontest.v2model;

/**
 * Values of the beauty-contest server.
 */
public class ApiManagerV2 {

    public enum TYPE {
        GENDERMAN(1),
        GENDERFEMAL(2);

        private final int mValue;

        TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
