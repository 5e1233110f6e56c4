/*
 * Declares an empty public class with no fields or methods.
 */
package com.gallano.djdriver.app;

public class AppPlaceholder {}
