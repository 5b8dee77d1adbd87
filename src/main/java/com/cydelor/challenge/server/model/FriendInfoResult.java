/*
 * Serializable answer pairing the other user's MatchUser with FriendStatus. FriendStatus is a
 * nested record of the friendship type and the like and dislike flags in each direction.
 */
package com.cydelor.challenge.server.model;

import java.io.Serializable;

/**
 * userApi/friendStatus: the partner and how we stand.
 */
public class FriendInfoResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public MatchUser userInfo;
    public FriendStatus friendStatus;

    public static class FriendStatus implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 0 deleted, 2 dating, else friends.
         */
        public int friendType;
        public boolean ifLike;
        public boolean ifBeLiked;
        public boolean ifDisliked;
    }
}
