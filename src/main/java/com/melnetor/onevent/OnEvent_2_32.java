package com.melnetor.onevent;

/**
 * Event group 2_32: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_32 extends OnEventBase {
}
