/*
 * Maps a person record in JSON onto the public fields of a serializable entity. The constructor
 * sets defaults: empty strings, zeros, a default city and domicile, and an empty family list.
 * initWithJson then overwrites only the fields whose keys are present, so absent keys keep
 * whatever value the object already held. Numbers that arrive as strings are parsed, and empty
 * strings are skipped. Some fields accept two keys, and the key checked later wins.
 */
package com.gartetia.taxi.core.djentity;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEDJPartner extends CEDJBase {
    private static final long serialVersionUID = 3;
    public String mToken;//token
    public String mName;//姓名
    public String mMobile;//手机号
    public String mPassword;//密码
    public String mAvatar;//头像
    public long mLevel;//等级
    public double mLevel2;//等级
    public String mCity;//城市
    public String mDomicile;
    public String mIDCard;
    public String mStatus;
    public long mYear;//年限
    public double mBalance;//余额
    public String mInviteCode;//邀请码
    public String is_zd;

    public List<String> mFamilyNumbers;//家庭成员电话
    public String distance_time;//距离和时间
    public String name = ""; //名字
    public String work_type;// 工作类型
    public String grade_url;
    public String honour;// 荣誉
    public boolean can_big_photo;//是否允许看大图
    public String grade_name = "";// 等级名字
    public int grade;// 等级
    public String face_id;
    public long mID;
    public String out_name;
    public String out_avatar;
    public String mDriverID;
    public double mLatitude;
    public double mLongitude;
    public long mCommentCount;
    public double mDistance;
    public long mOrderCount;
    public String mDrivingTypes = "";
    public String mCompany = "";
    public long mIsBack;
    public long mIsHelp;
    public String mImPwd;
    public String mImUser;
    public boolean mIsAdmin;
    public String template_id = "";



    /**
     * Fields not set here keep Java defaults, so strings such as mDriverID, face_id, mImUser and
     * mImPwd stay null until their keys appear in the JSON.
     */
    public CEDJPartner() {
        mID = 0;
        out_name ="";
        out_avatar = "";
        mToken = "";
        mName = "";
        mMobile = "";
        mPassword = "";
        mAvatar = "";
        mLevel = 0;
        mLevel2 = 0.0;
        mCity = "北京";
        mDomicile = "北京";
        mIDCard = "";
        mDistance = 0.0;
        mCommentCount = 0;
        mStatus = "";
        mYear = 0;
        mBalance = 0.0;
        mInviteCode = "";
        is_zd = "";
        mFamilyNumbers = new ArrayList<>();

    }

    /**
     * Returns mName, which initWithJson fills from the "name" key.
     */
    public String getTitle() {
        return mName;
    }


    public void initWithJson(JSONObject json) throws JSONException, MalformedURLException, ParseException {


        // Only the first present key is read, in the order "id", then "user_id", then "userid". If
        // the JSON has both "id":"7" and "user_id":"9", mID becomes 7.
        String _id = null;
        if (json.has("id"))
            _id = json.optString("id");
        else if (json.has("user_id"))
            _id = json.optString("user_id");
        else if (json.has("userid"))
            _id = json.optString("userid");
        // An empty string leaves mID unchanged, which is 0 on a fresh object. Integer.valueOf
        // throws NumberFormatException on text such as "7a" or on values beyond int range, and the
        // int result is widened into the long field.
        if (_id != null && _id.length() > 0)
            mID = Integer.valueOf(_id).intValue();
        if (json.has("can_big_photo"))
            can_big_photo = json.optBoolean("can_big_photo");
        String str = null;
        // Parsed the same way as the ID: "3" gives mYear 3, and an empty string keeps the previous
        // value.
        if (json.has("year"))
            str = json.optString("year");
        if (str != null && str.length() > 0)
            mYear = Integer.valueOf(str).intValue();

        if (json.has("distance_time"))
            distance_time = json.optString("distance_time");
        if (json.has("grade"))
            grade = json.optInt("grade");
        if (json.has("grade_name"))
            grade_name = json.optString("grade_name");
        if (json.has("honour"))
            honour = json.optString("honour");
        // The token comes from the "uid" key.
        if (json.has("uid"))
            mToken = json.optString("uid");
        if (json.has("work_type"))
            work_type = json.optString("work_type");

        if (json.has("is_zd"))
            is_zd = json.optString("is_zd");

        if (json.has("password"))
            mPassword = json.optString("password");
        // When both "picture" and "avatar" are present, "avatar" wins because it is assigned
        // later. "idCard" over "card" and "mobile" over "phone" work the same way.
        if (json.has("picture"))
            mAvatar = json.optString("picture");
        if (json.has("avatar"))
            mAvatar = json.optString("avatar");
        if (json.has("card"))
            mIDCard = json.optString("card");
        if (json.has("idCard"))
            mIDCard = json.optString("idCard");
        if (json.has("phone"))
            mMobile = json.optString("phone");
        if (json.has("mobile"))
            mMobile = json.optString("mobile");
        if (json.has("face_id"))
            face_id = json.optString("face_id");
        if (json.has("name"))
            mName = json.optString("name");

        if (json.has("city"))
            mCity = json.optString("city");
        if (json.has("domicile"))
            mDomicile = json.optString("domicile");
        if (json.has("out_name"))
            out_name = json.optString("out_name");
        if (json.has("out_avatar"))
            out_avatar = json.optString("out_avatar");
        if (json.has("driver_id"))
            mDriverID = json.optString("driver_id");
        // optString returns the value's string form, so a JSON number 5 becomes "5" and parses.
        // Integer.valueOf rejects a decimal such as "5.0" with NumberFormatException.
        if (json.has("comment_count")) {

            String s = json.optString("comment_count");
            if (s != null && s.length() > 0)
                mCommentCount = Integer.valueOf(s).intValue();

        }
        if (json.has("order_count")) {
            String s = json.optString("order_count");

            if (s != null && s.length() > 0)
                mOrderCount = Integer.valueOf(s).intValue();

        }


        if (json.has("status"))
            mStatus = json.optString("status");

        if (json.has("driving_types"))
            mDrivingTypes = json.optString("driving_types");


        if (json.has("level")) {

            String s = json.optString("level");

            if (s != null && s.length() > 0)
                mLevel = Integer.valueOf(s).intValue();

        }

        // Double.valueOf accepts both decimals and integers, so "4.5" gives 4.5 and "4" gives 4.0.
        // Text that is not a number throws NumberFormatException and stops the rest of the
        // mapping.
        if (json.has("level2")) {
            String s = json.optString("level2");

            if (s != null && s.length() > 0)
                mLevel2 = Double.valueOf(s).doubleValue();

        }

        if (json.has("longitude")) {
            String s = json.optString("longitude");

            if (s != null && s.length() > 0)
                mLongitude = Double.valueOf(s).doubleValue();

        }
        if (json.has("latitude")) {
            String s = json.optString("latitude");

            if (s != null && s.length() > 0)
                mLatitude = Double.valueOf(s).doubleValue();

        }
        if (json.has("balance")) {
            String s = json.optString("balance");

            if (s != null && s.length() > 0)
                mBalance = Double.valueOf(s).doubleValue();

        }
        if (json.has("distance")) {
            String s = json.optString("distance");

            if (s != null && s.length() > 0)
                mDistance = Double.valueOf(s).doubleValue();
        }

        if (json.has("invite_code"))
            mInviteCode = json.optString("invite_code");
        if (json.has("company"))
            mCompany = json.optString("company");
        // getJSONArray throws JSONException if "family" is not an array. The list is cleared
        // before it is refilled, so calling initWithJson again replaces the numbers instead of
        // adding to them. For ["a", ""] the list ends with one entry, "a". A non-string element
        // makes the cast throw ClassCastException.
        if (json.has("family")) {
            JSONArray family = json.getJSONArray("family");
            if (family != null) {
                mFamilyNumbers.clear();
                for (int i = 0; i != family.length(); i++) {

                    String s = (String) family.get(i);
                    if (s != null && !s.equals(""))
                        mFamilyNumbers.add(s);
                }
            }
        }
        if (json.has("is_back")) {

            String s = json.optString("is_back");

            if (s != null && s.length() > 0)
                mIsBack = Integer.valueOf(s).intValue();

        }

        // The key read is literally "mIsHelp", the same as the field name, unlike the snake_case
        // keys used elsewhere.
        if (json.has("mIsHelp")) {

            String s = json.optString("mIsHelp");

            if (s != null && s.length() > 0)
                mIsHelp = Integer.valueOf(s).intValue();

        }


        if (json.has("im_user"))
            mImUser = json.optString("im_user");

        if (json.has("im_pwd"))
            mImPwd = json.optString("im_pwd");

        // optBoolean yields true for JSON true or the string "true" in any case, and false for any
        // other value.
        if (json.has("is_admin"))
            mIsAdmin = json.optBoolean("is_admin");


    }


}
