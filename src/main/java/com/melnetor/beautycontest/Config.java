/*
 * Holds a single public, mutable global debug switch, initially true.
 */
package com.melnetor.beautycontest;

public class Config {

    public static boolean DEBUG = true;
}
