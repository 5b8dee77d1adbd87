/*
 * Fieldless response type for the multipart feedback call.
 */
package com.cydelor.service.retrofit;

public class ResultBean {
}
