/*
 * Pairs a partner with its info; both fields start as new objects, so neither is null after
 * construction.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;

/**
 * A nearby partner of the "nearby_taxi" reply: the partner and its info, both read from the same
 * JSON object.
 */
public class CEPartnerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public CEPartner mPartner = new CEPartner();
	public CEInfo mInfo = new CEInfo();
}
