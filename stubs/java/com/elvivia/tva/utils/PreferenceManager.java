/*
 * Stand-in for the video-feed SDK (an outside SDK, not served as a jar): the feed's stored settings.
 */
package com.elvivia.tva.utils;

public class PreferenceManager {
}
