/*
 * Server reply whose d payload object carries a systime long value.
 */
package com.cydelor.challenge.server.response;

public class UserInfoResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public D d;

    public static class D {
        public long systime;
    }
}
