/*
 * Plain serializable holder with public fields and no logic; the fixed serialVersionUID keeps its
 * serialized form stable while the fields stay the same.
 */
package com.cydelor.challenge.vote;

import java.io.Serializable;

/**
 * snsRandomApi/like: whether the like made a match, and the ids and times of the messages it made.
 */
public class DatingActionResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean ifMatch;
    public long matchTimestamp;
    public long timestamp;
    public String matchMsgId;
    public String msgId;
}
