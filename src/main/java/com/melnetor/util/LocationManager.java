package com.melnetor.util;

/**
 * The location source that AppConfig may hold for tagging pictures. No code of the app creates one,
 * so the field stays null.
 */
public class LocationManager {
}
