/*
 * Integer ID for the ic_launcher drawable; the private constructor keeps the class from being
 * instantiated.
 */
package com.ixlerex.push;

public final class R$drawable {

	public static final int ic_launcher = 2131165639;

	private R$drawable() {
	}
}
