package com.melnetor.onevent;

/**
 * Event group 2_51: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_51 extends OnEventBase {
}
