/*
 * Empty class with no fields or methods of its own.
 */
package com.gartetia.taxi.core.entity;

public class Placeholder {
}
