package com.melnetor.onevent;

/**
 * Event group 2_36: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_36 extends OnEventBase {
}
