/*
 * Serializable holder of the single ifJoin flag, with no logic.
 */
package com.cydelor.challenge.vote;

import java.io.Serializable;

/**
 * snsRandomApi/enterActivity.
 */
public class EnterDatingResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean ifJoin;
}
