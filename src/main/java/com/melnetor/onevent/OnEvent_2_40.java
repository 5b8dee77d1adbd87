package com.melnetor.onevent;

/**
 * Event group 2_40: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_40 extends OnEventBase {
}
