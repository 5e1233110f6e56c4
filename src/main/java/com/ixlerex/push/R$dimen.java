/*
 * Integer IDs for the horizontal and vertical activity margin dimensions; the private constructor
 * blocks instances.
 */
package com.ixlerex.push;

public final class R$dimen {

	public static final int activity_horizontal_margin = 2131099726;

	public static final int activity_vertical_margin = 2131099727;

	private R$dimen() {
	}
}
