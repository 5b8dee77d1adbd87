/*
 * Server reply whose d payload carries a list of strings.
 */
package com.cydelor.challenge.server.response;

import java.util.List;

public class ResultImageList extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public List<String> d;
}
