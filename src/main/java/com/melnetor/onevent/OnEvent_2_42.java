package com.melnetor.onevent;

/**
 * Event group 2_42: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_42 extends OnEventBase {
}
