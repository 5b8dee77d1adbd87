package com.melnetor.onevent;

/**
 * Event group 2_22: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_22 extends OnEventBase {
}
