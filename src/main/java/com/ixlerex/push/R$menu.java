/*
 * Integer ID for the main menu; the private constructor keeps the class from being instantiated.
 */
package com.ixlerex.push;

public final class R$menu {

	public static final int main = 2131427329;

	private R$menu() {
	}
}
