/*
 * Holds a user or partner account loaded from a server JSON object, with counters, balance,
 * profile, car and last-location fields. initWithJson copies only the keys that are present, so
 * fields missing from the JSON keep their current values and a second call merges into the first.
 * The is* helpers then read the string fields while tolerating null and ignoring case.
 */
package com.gartetia.taxi.core_pc.entity_pc;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CEUser_PC implements Serializable, Cloneable {

	private static final long serialVersionUID = 2L;
	
	public int mID = 0;
	public String mMobile = "";
	public String mToken = "";		// 个推id
	public int mOrderTotal = 0;		// 总订单数
	public int mOrderShow = 0;		// 已服务订单数
	public int mOrderNoshow = 0;	// 未服务订单数
	public String mInviteCode = "";			// 邀请码
	public double mBalance = 0;
	public long mScore = 0;
	
	// followings are map to profile
	public String mName = "";		// 真实姓名
	public String mGender = "";		// 性别
	public String mType = "user";		// 类型, 专车用户或专车司机	
	public String mPlateno = "";		// 车牌号
	public String mCard = "";		// 身份证
	public double mLevel2 = 0;			// 用户等级
	public String mAvatar = "";		// 头像
	
	// 有了专车用户信息之后的关键属性
	public String mNickName = "";
	public String mArea = "";
	public String mWeiboID = "";	// 微博id
	public String mWeiboReason = "";	// 微博认证后的返回消息，用于区分审核中还是审核通过等　
	
	// 上下班时间
	public String mMatchOption = "";
	
	// 车型
	public String mCarBrand = "";
    public String mCarModel = "";

	// 最近上报位置
	public CEGeoPoint_PC mGeoPoint = new CEGeoPoint_PC();		
	
	/**
	 * mType starts as "user", so a fresh object counts as a user until JSON supplies another type.
	 */
	public boolean isTypeUser() {
		if (mType != null && mType.equalsIgnoreCase("user"))
			return true;
		else
			return false;
	}
	
	public boolean isTypePartner() {
		if (mType != null && mType.equalsIgnoreCase("partner"))
			return true;
		else
			return false;
	}
	
	/**
	 * Verification is judged only by a non-empty mWeiboID; mWeiboReason is not consulted.
	 */
	public boolean isWeiboVerified() {
		if (mWeiboID != null && mWeiboID.length() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Gender is coded as the string "1" for man and "2" for woman; any other value makes both
	 * checks false.
	 */
	public boolean isGenderMan() {
		if (mGender != null && mGender.equalsIgnoreCase("1"))
			return true;
		else
			return false;
	}
	
	public boolean isGenderWoman() {
		if (mGender != null && mGender.equalsIgnoreCase("2"))
			return true;
		else
			return false;
	}
	
	public void initWithJson(JSONObject json_data)
			throws JSONException, MalformedURLException, ParseException {
		String tmp;
		
		// The id comes from the first present key among id, user_id and userid; an empty or absent
		// value leaves mID as it was, and a non-numeric one throws NumberFormatException.
		if (json_data.has("id")) {
			tmp = json_data.getString("id");
		} else if (json_data.has("user_id")) {
			tmp = json_data.getString("user_id");
		} else if (json_data.has("userid")) {
			tmp = json_data.getString("userid");
		} else {
			tmp = null;
		}
		
		if (tmp != null && tmp.length() > 0) {
			mID = Integer.valueOf(tmp).intValue();
		}
		if (json_data.has("mobile")) {
			mMobile = json_data.getString("mobile");
		}
		if (json_data.has("uid")) {
			mToken = json_data.getString("uid");
		}
		
		// Counters are parsed only from non-empty strings, so an empty value keeps the prior count
		// rather than resetting it.
		if (json_data.has("total")) {
			tmp = json_data.getString("total");
			if (tmp != null && tmp.length() > 0) {
				mOrderTotal = Integer.parseInt(tmp);
			}
		}
		if (json_data.has("show")) {
			tmp = json_data.getString("show");
			if (tmp != null && tmp.length() > 0) {
				mOrderShow = Integer.parseInt(tmp);
			}
		}
		if (json_data.has("noshow")) {
			tmp = json_data.getString("noshow");
			if (tmp != null && tmp.length() > 0) {
				mOrderNoshow = Integer.parseInt(tmp);
			}
		}
		if (json_data.has("invite_code")) {
			mInviteCode = json_data.getString("invite_code");
		}
		
		if (json_data.has("money")) {
			tmp = json_data.getString("money");
			if (tmp != null && tmp.length() > 0) {
				mBalance = Double.parseDouble(tmp);
			}
		}
		
		// 积分
		if (json_data.has("score")) {
			tmp = json_data.getString("score");
			if (tmp != null && tmp.length() > 0) {
				mScore = Integer.parseInt(tmp);
			} else {
				mScore = 0;
			}
		}		
		
		if (json_data.has("name")) {
			mName = json_data.getString("name");
		}		
		if (json_data.has("gender")) {
			mGender = json_data.getString("gender");
		}		
		if (json_data.has("type")) {
			mType = json_data.getString("type");
		}		
		if (json_data.has("plateno")) {
			mPlateno = json_data.getString("plateno");
		}		
		if (json_data.has("card")) {
			mCard = json_data.getString("card");
		}
		if (json_data.has("level")) {
			tmp = json_data.getString("level");
			if (tmp != null && tmp.length() > 0) {
				mLevel2 = Double.parseDouble(tmp);
			}
		}
		if (json_data.has("avatar")) {
			mAvatar = json_data.getString("avatar");
		}
		
		// 对于专车接单，有新的用户资料需要填写
		if (json_data.has("district")) {
			mArea = json_data.getString("district");
		}
		if (json_data.has("user_name")) {
			mNickName = json_data.getString("user_name");
		}	 
		if (json_data.has("weibo_id")) {
			mWeiboID = json_data.getString("weibo_id");
		}
		
		// 匹配条件
		if (json_data.has("match_option")) {
			mMatchOption = json_data.getString("match_option");
		}
		
		// 车型
		if (json_data.has("car_brand")) {
			mCarBrand = json_data.getString("car_brand");
		}
        if (json_data.has("car_model")) {
            mCarModel = json_data.getString("car_model");
        }
	}
}
