/*
 * Empty model with no state and only a no-argument constructor.
 */
package com.gartetia.taxi.core.entity;

public class BlankModel {

	public BlankModel() {

	}

}
