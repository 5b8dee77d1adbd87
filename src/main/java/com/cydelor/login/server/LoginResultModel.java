/*
 * Filled from the data part of the login answer; the fixed serialVersionUID keeps earlier
 * serialized copies readable when fields are added.
 */
package com.cydelor.login.server;

import java.io.Serializable;

/**
 * The server's answer to a login: the account and its session token.
 */
public class LoginResultModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uid;

    public String userName;

    public String token;

    /**
     * 1 male, 2 female.
     */
    public int gender;

    /**
     * Birth time in ms, Long.MIN_VALUE when unknown.
     */
    public long birthTime = Long.MIN_VALUE;

    public String headImg;
}
