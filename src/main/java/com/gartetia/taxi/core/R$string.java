/*
 * Holds an integer string resource id in a class that cannot be instantiated.
 */
package com.gartetia.taxi.core;

public final class R$string {
    public static final int core_app_name = 2131558504;

    private R$string() {}
}
