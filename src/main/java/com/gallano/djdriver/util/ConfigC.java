/*
 * Holds one shared string constant, "config", naming a configuration store.
 */
package com.gallano.djdriver.util;

public class ConfigC {
    final public static String CONFIG_SP = "config";
}
