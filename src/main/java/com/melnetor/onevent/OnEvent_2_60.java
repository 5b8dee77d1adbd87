package com.melnetor.onevent;

/**
 * Event group 2_60: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_60 extends OnEventBase {
}
