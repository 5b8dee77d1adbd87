/*
 * Stand-in for the Facebook SDK's LoggingBehavior (the Facebook SDK is not served as a jar).
 */
package com.facebook;

/**
 * Only APP_EVENTS is defined here; the SDK's enum has many more behaviours.
 */
public enum LoggingBehavior {
    APP_EVENTS
}
