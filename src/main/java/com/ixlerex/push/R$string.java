/*
 * Integer IDs for the action_settings, app_name and hello_world strings; the private constructor
 * blocks instances.
 */
package com.ixlerex.push;

public final class R$string {

	public static final int action_settings = 2131558448;

	public static final int app_name = 2131558456;

	public static final int hello_world = 2131558571;

	private R$string() {
	}
}
