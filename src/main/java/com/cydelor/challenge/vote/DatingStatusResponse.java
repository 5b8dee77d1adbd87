/*
 * Serializable value holder with no logic; status is a bare int, so callers compare it to the
 * codes listed below.
 */
package com.cydelor.challenge.vote;

import java.io.Serializable;

/**
 * snsRandomApi/matchStatus: status 0 waiting, 1 matched, 2 time over, 3 cancelled or none;
 * ttl in seconds.
 */
public class DatingStatusResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    public int status;
    public long ttl;
}
