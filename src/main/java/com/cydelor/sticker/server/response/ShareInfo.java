/*
 * A read-only holder for the share dialog's title, text, link and picture link. The class never
 * assigns its fields, so any field left unset stays null.
 */
package com.cydelor.sticker.server.response;

/**
 * What the share-to-unlock dialog of a locked sticker shows, as the server sends it.
 */
public class ShareInfo {
    private String title;
    private String content;
    private String shareUrl;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
