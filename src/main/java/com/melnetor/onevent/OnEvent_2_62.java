package com.melnetor.onevent;

/**
 * Event group 2_62: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_62 extends OnEventBase {
}
