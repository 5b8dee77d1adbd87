/*
 * Server reply whose d payload is a single string value.
 */
package com.cydelor.challenge.server.response;

public class ResultInfo extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String d;
}
