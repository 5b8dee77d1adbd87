package com.melnetor.onevent;

/**
 * Event group 2_20_B: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_20_B extends OnEventBase {
}
