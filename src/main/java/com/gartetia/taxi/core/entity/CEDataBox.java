package com.gartetia.taxi.core.entity;

import java.io.Serializable;

/**
 * What a partner-side command hands back in CoreMsg.mEventObject; "partner_status" fills the
 * driver's work status.
 */
public class CEDataBox implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until a command sets it, so readers must check it before use.
	 */
	public CEDriverStatus mDriverStatus = null;
}
