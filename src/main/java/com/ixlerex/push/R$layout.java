package com.ixlerex.push;

public final class R$layout {

	/**
	 * Integer ID for the activity_main layout; the private constructor keeps the class from being
	 * instantiated.
	 */
	public static final int activity_main = 2131361923;

	private R$layout() {
	}
}
