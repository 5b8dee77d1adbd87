/*
 * Pairs an interest tag name with its integer status.
 */
package com.cydelor.challenge.userprofile;

public class Tags {
    public String likeTag;
    public int status;

    public Tags(String tag, int status) {
        this.likeTag = tag;
        this.status = status;
    }
}
