/*
 * Single-method callback that receives a CoreMsg; as a functional interface, a lambda can
 * implement it.
 */
package com.gartetia.taxi.core;

/**
 * Receives the result of a CoreLayer call: every Command reports once, through onCoreMsg, with a
 * CoreMsg whose mEventType names the call and whose mEventCode holds the outcome (200 or 700x).
 */
public interface CoreMsgListener {
	void onCoreMsg(CoreMsg msg);
}
