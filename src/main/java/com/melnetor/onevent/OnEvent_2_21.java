package com.melnetor.onevent;

/**
 * Event group 2_21: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_21 extends OnEventBase {
}
