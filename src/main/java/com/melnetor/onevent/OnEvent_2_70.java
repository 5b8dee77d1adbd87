package com.melnetor.onevent;

/**
 * Event group 2_70: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_70 extends OnEventBase {
}
