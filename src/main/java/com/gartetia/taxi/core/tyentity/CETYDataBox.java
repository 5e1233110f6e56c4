/*
 * Plain holder with no behaviour: every field starts null or 0, and a command sets only the fields
 * its reply fills.
 */
package com.gartetia.taxi.core.tyentity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the blood-sugar ("ty") commands hand back in CoreMsg.mEventObject: the user after register
 * or update, and one page of glucose records with the paging of "glus".
 */
public class CETYDataBox implements Serializable {

	private static final long serialVersionUID = 1L;

	public CETYUser mUser = null;
	public ArrayList<CETYGlu> mGluList = null;
	public int mPage = 0;
	public int mTotalPage = 0;
}
