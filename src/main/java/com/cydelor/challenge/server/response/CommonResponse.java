/*
 * Generic envelope whose payload, read from JSON key d, has type T.
 */
package com.cydelor.challenge.server.response;

import com.google.gson.annotations.SerializedName;

public class CommonResponse<T> extends BaseResponse {
    @SerializedName("d")
    public T data;
}
