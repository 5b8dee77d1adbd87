package com.melnetor.onevent;

/**
 * Event group 2_19: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_19 extends OnEventBase {
}
