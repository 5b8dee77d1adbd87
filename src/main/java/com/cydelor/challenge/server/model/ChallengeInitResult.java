/*
 * Serializable record whose public fields are set directly from the server reply, with no checks
 * and no defaults beyond Java's zero values.
 */
package com.cydelor.challenge.server.model;

import java.io.Serializable;

/**
 * The day's counters of the match deck (snsActApi/likeStat). ttl: seconds until they reset.
 */
public class ChallengeInitResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public int likeNum;
    public int superLikeNum;
    public int buySuperLikeNum;
    public int cancelNum;
    public int buyCancelNum;
    public int sentSuperLIkedNum;
    public int beLikedNum;
    public int matchNum;
    public long ttl;
    /**
     * Server time in seconds.
     */
    public long currentTime;
    public boolean headIllegal;
}
