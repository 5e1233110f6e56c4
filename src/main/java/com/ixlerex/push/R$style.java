/*
 * Integer IDs for the AppBaseTheme and AppTheme styles; the private constructor keeps the class
 * from being instantiated.
 */
package com.ixlerex.push;

public final class R$style {

	public static final int AppBaseTheme = 2131623950;

	public static final int AppTheme = 2131623951;

	private R$style() {
	}
}
