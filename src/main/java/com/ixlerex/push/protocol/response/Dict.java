/*
 * Immutable pair: both strings are kept as given, null included, and never change.
 */
package com.ixlerex.push.protocol.response;

/**
 * 附加字典: one name/value pair sent with a message.
 */
public class Dict {

	private final String name;

	private final String value;

	public Dict(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
