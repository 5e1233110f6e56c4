/*
 * Holds a partner profile read from JSON. The constructor sets the strings to "" and the id and
 * counts to 0, and initWithJson overwrites only the fields whose keys are present. getTitle joins
 * name, company and plate number for display.
 */
package com.gartetia.taxi.core.entity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEPartner implements Serializable {

	private static final long serialVersionUID = 1L;

	public long mID;
	public String mToken;
	public String mPassword;

	public String mAvatar;
	public String mCard;
	public String mMobile;
	public String mName;
	public String mPlateno;
	public String mCertificate;
	public String mCompany;
	public long mOrderNumber;
	public long mFlowerNumber;

	public CEPartner() {
		mID = 0;
		mToken = "";
		mPassword = "";
		mAvatar = "";
		mCard = "";
		mName = "";
		mMobile = "";
		mPlateno = "";
		mCertificate = "";
		mCompany = "";
		mOrderNumber = 0;
		mFlowerNumber = 0;
	}

	public String getTitle() {
		String item = "";

		// With name N, company C and plate P this gives "N-C-P"; empty fields still leave the
		// dashes, e.g. "--".
		item += mName + "-" + mCompany + "-" + mPlateno;

		return item;
	}

	public void initWithJson(JSONObject obj) throws JSONException,
			MalformedURLException, ParseException {
		String uid = null;

		// The id comes from the first key present among id, user_id and userid; an empty value
		// leaves mID at 0.
		if (obj.has("id")) {
			uid = obj.getString("id");
		} else if (obj.has("user_id")) {
			uid = obj.getString("user_id");
		} else if (obj.has("userid")) {
			uid = obj.getString("userid");
		}

		if (uid != null) {
			if (uid.length() > 0) {
				// Parsed as an int and then widened to long, so non-digits or a value outside the
				// int range throw NumberFormatException.
				mID = Integer.valueOf(uid);
			}
		}
		if (obj.has("uid")) {
			// The token is read from "uid", a key separate from the id keys above.
			mToken = obj.getString("uid");
		}
		if (obj.has("password")) {
			mPassword = obj.getString("password");
		}
		if (obj.has("avatar")) {
			mAvatar = obj.getString("avatar");
		}
		if (obj.has("card")) {
			mCard = obj.getString("card");
		}
		if (obj.has("mobile")) {
			mMobile = obj.getString("mobile");
		}
		if (obj.has("name")) {
			mName = obj.getString("name");
		}
		if (obj.has("plateno")) {
			mPlateno = obj.getString("plateno");
		}
		if (obj.has("certificate")) {
			mCertificate = obj.getString("certificate");
		}
		if (obj.has("company")) {
			mCompany = obj.getString("company");
		}
		if (obj.has("order_number")) {
			String number = obj.getString("order_number");
			// An empty string leaves the count unchanged; other values are parsed as ints, like
			// the id.
			if (number != null && number.length() > 0) {
				mOrderNumber = Integer.valueOf(number);
			}
		}
		if (obj.has("flower")) {
			String number = obj.getString("flower");
			if (number != null && number.length() > 0) {
				mFlowerNumber = Integer.valueOf(number);
			}
		}
	}
}
