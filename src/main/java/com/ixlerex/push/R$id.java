package com.ixlerex.push;

/**
 * Integer ID for the action_settings view; the private constructor keeps the class from being
 * instantiated.
 */
public final class R$id {

	public static final int action_settings = 2131230755;

	private R$id() {
	}
}
