/*
 * Serializable base for the extras a BaseActivity subclass reads at creation.
 */
package com.cydelor.challenge.base;

import java.io.Serializable;

public class BaseActivityInfo implements Serializable {
    private static final Long serialVersionUID = 1L;
}
