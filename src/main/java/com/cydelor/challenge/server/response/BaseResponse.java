package com.cydelor.challenge.server.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    // Field names match the server's JSON keys
    public int              c;
    public String           m;

    /**
     * Success needs both code 200 and this exact message; anything else fails.
     */
    public boolean isSuccess() {
        return c == 200 && "成功".equals(m);
    }
}
