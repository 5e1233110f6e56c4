/*
 * Package-visible text fields; only value and label have setters, and only value starts null.
 */
package com.gartetia.taxi.core.entity;

public class TextItem {

	String code = "";

	String value;

	String label = "";

	String hint = "";

	String tag = "";

	public void setValue(String value) {
		this.value = value;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
