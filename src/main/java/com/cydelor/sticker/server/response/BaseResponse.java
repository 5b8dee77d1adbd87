/*
 * A read-only holder for a sticker server reply. The class never assigns its fields, so they stay
 * 0 or null unless something outside sets them, such as a reflection-based JSON parser.
 */
package com.cydelor.sticker.server.response;

/**
 * The sticker server's answer: a code (200, or 304 when nothing changed since the stamp sent), the
 * server's time stamp, and the payload as JSON text that the caller parses itself.
 */
public class BaseResponse {
    private int code;
    private String data;
    private long timestamp;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
