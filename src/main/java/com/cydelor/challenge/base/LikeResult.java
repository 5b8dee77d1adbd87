/*
 * Serializable result of a like action; matchTimestamp stays -1 and buyRemain 0 unless set.
 */
package com.cydelor.challenge.base;

import java.io.Serializable;

public class LikeResult implements Serializable {

    public int remain;

    public long ttl;

    public int buyRemain = 0;

    public boolean isMatched;

    public long matchTimestamp=-1;

    private static final Long serialVersionUID = 1L;
}
