/*
 * Plain holder with public fields; ShareWebUtil reads only link and title.
 */
package com.melnetor.event;

import android.net.Uri;

/**
 * A web page to share: its link, title and, when there is one, a picture file.
 */
public class WebShareItemInfo {
    public String link;
    public String title;
    public String thumbUriPath;
    public Uri mThumbUri;
}
