/*
 * Receives a single ApiResult; each dispatcher method hands this callback to its request object.
 */
package com.gartetia.taxi.core;

public interface ResultCallback {
	void onResult(ApiResult result);
}
