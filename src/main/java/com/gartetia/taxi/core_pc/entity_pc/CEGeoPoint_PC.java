/*
 * Two public doubles that start at 0; nothing here marks a point as unset.
 */
package com.gartetia.taxi.core_pc.entity_pc;

import java.io.Serializable;

/**
 * A user's position (CEUser_PC.mGeoPoint).
 */
public class CEGeoPoint_PC implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public double mLat = 0;
	public double mLng = 0;

	public CEGeoPoint_PC()
	{
	}
}
