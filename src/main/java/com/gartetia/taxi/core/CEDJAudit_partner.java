/*
 * Fills a serializable profile object from a JSON reply. Top-level flags and strings are read from
 * the root object, and image strings are read from a nested "imgs" object. Every key is checked
 * with has first, so a missing key leaves that field's earlier value in place rather than clearing
 * it. A single instance can therefore be refreshed by repeated initWithJson calls.
 */
package com.gartetia.taxi.core;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being Serializable with a fixed serialVersionUID, renaming or retyping fields changes what older
 * serialized copies decode into.
 */
public class CEDJAudit_partner implements Serializable {
	

	private static final long serialVersionUID = 1L;
	/**
	 * Both hide flags and has_health use optBoolean, which yields false rather than throwing when
	 * the value is not a boolean.
	 */
	public boolean hide_jzxy;
	public boolean hide_gzz;
	public String hsjcrq;
	public boolean has_health;
	public String jklm;//司机的健康码
	public String hsjcbg;//核酸检测报告
	public String xqktbg;//行驶检测报告
	public String jkzzm;//健康证照正面
	public String jkzfm;//健康证照反面
	
	/**
	 * These fields, like those above them, are set only from inside the nested imgs object.
	 */
	public String scsfzzm;//手持身份证照正面
	public String sfzzm;//身份证照正面
	public String sfzfm;//身份证照反面
	public String jszzm;//驾驶证照正面
	public String jszfm;//驾驶证照反面
	public String sjjzdjxy;//司机家长担保照
	public String sjjzdjxy2;//第二张司机家长担保
	public String sjjzdjxy3;//第三张司机家长担保
	
	public String xingchengma; //行程码照片
	public String jiankangma; //健康码照片
	public String hesuanma; //核酸码照片
	
	
	public String alipayskm;//阿里支付收款码
	public String weixinskm;//微信支付收款码
	public String notice;//客服通知
	public String status;
	
	public void initWithJson(JSONObject obj) throws JSONException, MalformedURLException, ParseException {
		if(obj.has("hide_gzz")) {
			this.hide_gzz = obj.optBoolean("hide_gzz");
		}
		if(obj.has("hide_jzxy")) {
			this.hide_jzxy = obj.optBoolean("hide_jzxy");
		}
		if(obj.has("hsjcrq")) {
			this.hsjcrq = obj.getString("hsjcrq");
		}
		if(obj.has("has_health")) {
			this.has_health = obj.optBoolean("has_health");
		}
		if (obj.has("notice")) {
			this.notice = obj.getString("notice");
		}
		if(obj.has("status")) {
			this.status = obj.getString("status");
		}
		// If "imgs" exists but is not an object, optJSONObject returns null and the image
		// fields below are left untouched.
		JSONObject detailObj = null;
		if (obj.optJSONObject("imgs") != null) {
			detailObj = obj.optJSONObject("imgs");
			// These two keys use optString, which does not throw; the remaining image keys use
			// getString, whose JSONException propagates out of this method.
			if (detailObj.has("weixinskm")) {
				this.weixinskm = detailObj.optString("weixinskm");
			}
			if (detailObj.has("alipayskm")) {
				this.alipayskm = detailObj.optString("alipayskm");
			}
			if (detailObj.has("jklm")) {
				this.jklm = detailObj.getString("jklm");
			}
			if(detailObj.has("hsjcbg")) {
				this.hsjcbg = detailObj.getString("hsjcbg");
			}
			if(detailObj.has("xqktbg")) {
				this.xqktbg = detailObj.getString("xqktbg");
			}
			if(detailObj.has("jkzzm")) {
				this.jkzzm = detailObj.getString("jkzzm");
			}
			if(detailObj.has("jkzfm")) {
				this.jkzfm = detailObj.getString("jkzfm");
			}
			
			if(detailObj.has("scsfzzm")) {
				this.scsfzzm = detailObj.getString("scsfzzm");
			}
			if(detailObj.has("sfzzm")) {
				this.sfzzm = detailObj.getString("sfzzm");
			}
			if(detailObj.has("sfzfm")) {
				this.sfzfm = detailObj.getString("sfzfm");
			}
			if(detailObj.has("jszfm")) {
				this.jszfm = detailObj.getString("jszfm");
			}
			if(detailObj.has("jszzm")) {
				this.jszzm = detailObj.getString("jszzm");
			}
			if(detailObj.has("sjjzdjxy")) {
				this.sjjzdjxy = detailObj.getString("sjjzdjxy");
			}
			if (detailObj.has("sjjzdjxy2")) {
				this.sjjzdjxy2 = detailObj.getString("sjjzdjxy2");
			}
			if (detailObj.has("sjjzdjxy3")) {
				this.sjjzdjxy3 = detailObj.getString("sjjzdjxy3");
			}
			if(detailObj.has("xingchengma")) {
				this.xingchengma = detailObj.getString("xingchengma");
			}
			if(detailObj.has("jiankangma")) {
				this.jiankangma = detailObj.getString("jiankangma");
			}
			if(detailObj.has("hesuanma")) {
				this.hesuanma = detailObj.getString("hesuanma");
			}
			
		}
	}
}
