/*
 * Each constant carries the integer sent as appFlag, so reordering the constants does not change
 * what is sent.
 */
package com.cydelor.login.server;

/**
 * Which app logs in; the login request sends appFlag. The login configs name the flag by its value.
 */
public enum LoginAppFlag {
    OTHER(0), APP_SOCIAL(1), APP_SWEET_SOCIAL(2), APP_SWEET_CHL(3);

    public final int appFlag;

    LoginAppFlag(int appFlag) {
        this.appFlag = appFlag;
    }
}
