/*
 * Stand-in for the video-feed SDK (an outside SDK, not served as a jar): one video of the feed, as the feed's
 * VAST answer describes it.
 */
package com.elvivia.tva.vast;

public class VideoData {
}
