package com.melnetor.onevent;

/**
 * Event group 2_20_A: the callers name the events, sent through OnEventBase.
 */
public class OnEvent_2_20_A extends OnEventBase {
}
