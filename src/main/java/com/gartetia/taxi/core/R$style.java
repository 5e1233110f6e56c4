/*
 * Holds integer style resource ids in a class that cannot be instantiated.
 */
package com.gartetia.taxi.core;

public final class R$style {
    public static final int AppBaseTheme = 2131623950;

    public static final int AppTheme = 2131623951;

    private R$style() {}
}
