/*
 * Plain public-field holder with no logic; unset fields stay null, so a reader can test a field
 * for null to see whether the reply carried it.
 */
package com.gartetia.taxi.core_pc.entity_pc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the carpool (_PC) commands hand back in CoreMsg.mEventObject. Each command fills only the
 * fields of its own reply; the others stay null (0 for match_num).
 */
public class CEDataBox_PC implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String mAction = null;
	public String mJson = null;
	public CEUser_PC mUser = null;
	public CEText_PC mTipText = null;
	public CEOrder_PC mPushOrder = null;
	public ArrayList<CEOrder_PC> mArrNearbyOrders = null;
	public ArrayList<CEOrder_PC> mArrUserOrders = null;
	public ArrayList<CECar_PC> mArrCars = null;
	public String order_id = null;
	public int match_num = 0;
}
