/*
 * Single-method callback, so a lambda can implement it.
 */
package com.gartetia.taxi.core;

/**
 * Result listener of the older screens (activity.Main, MsgActivity): a result code and its text.
 * The core commands report through CoreMsgListener instead.
 */
public interface CoreListener {
	void onResult(int what, String result);
}
