/*
 * Serializable answer object holding the dating status and two MatchUser lists; the fields are set
 * directly and read as they stand.
 */
package com.cydelor.challenge.server.model;

import com.cydelor.challenge.vote.DatingStatusResponse;

import java.io.Serializable;
import java.util.List;

/**
 * chatApi/allFriendList: friends and new matches, and the dating partners.
 */
public class ChatListResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public DatingStatusResponse userStatus;
    public List<MatchUser> friendNormalList;
    public List<MatchUser> friendTempList;
}
