/*
 * Posts an "add_order" form and turns a code-200 reply into a CEDJDataBox whose mNewOrder holds
 * the created order. The order, info, partner and user parts come from top-level keys of the
 * reply. When the user part is missing, the order's mobile number stands in for it. Transport and
 * parse failures become result types 7001/7002/7003, and the callback is always called.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrderRequest extends BaseRequest {
	private final String tag = AddOrderRequest.class.getSimpleName();
	private final String action = "add_order";
	private final int requestCode = 406;

	// execute
	public void execute(ResultCallback callback, RequestParams reqUrlParams, HashMap<String, String> reqParams) {
		this.listener = callback;
		this.response = new ApiResult();
		this.response.resultType = 8001;
		this.response.resultCode = this.requestCode;

		try {
			// this.params is replaced by what copyNonEmpty returns. That map is signed and sent as
			// the form body, while reqUrlParams only shapes the URL.
			this.params = HttpUtil.copyNonEmpty(reqParams, this.params);
			String url = this.buildUrl(action, reqUrlParams);
			String xmlPacket = HttpUtil.postForm(BaseRequest.signParams(this.params), url);
			// Parse..
			if (!TextUtils.isEmpty(xmlPacket)) {
				try {
					this.parseResponse(xmlPacket);
				} catch (Exception ex) {
					this.response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
					this.response.resultType = 7003;
				}
			} else {
				this.response.message = "无法连接到服务器，请检查你的网络或稍后重试！7001!";
				this.response.resultType = 7001;
			}
		} catch (Exception ex) {
			this.response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
			this.response.resultType = 7002;
		} finally {
			if (this.listener != null) {
				this.listener.onResult(this.response);
			}
		}
	}

	/**
	 * A payload is set only when code is 200 and "order" is present. For example,
	 * {"code":200,"error":""} without "order" leaves payload unset, and resultType stays 8001
	 * because neither the 200 branch nor the later non-200 check assigns it.
	 */
	public void parseResponse(String xmlPacket) throws JSONException, MalformedURLException, ParseException {
		JSONObject jsonObj = new JSONObject(xmlPacket);
		CEDJDataBox ceDJDataBox = new CEDJDataBox();

		this.response.message = jsonObj.getString("error");
		int tagInt = jsonObj.getInt("code");
		if (tagInt == 200) {
			if (jsonObj.has("order")) {
				ceDJDataBox.mNewOrder = new CEDJOrderInfo();
				JSONObject tempJsonObj = null;
				if (jsonObj.has("order")) {
					tempJsonObj = jsonObj.getJSONObject("order");
					// mOrder is filled before the user block runs, so its mMobile is available to
					// copy when "user" is absent.
					ceDJDataBox.mNewOrder.mOrder.initWithJson(tempJsonObj);
				}
				// "info", "partner" and "user" are each optional. A missing key leaves that part
				// of mNewOrder as the CEDJOrderInfo constructor built it.
				if (jsonObj.has("info")) {
					tempJsonObj = jsonObj.getJSONObject("info");
					ceDJDataBox.mNewOrder.mInfo.initWithJson(tempJsonObj);
				}
				if (jsonObj.has("partner")) {
					tempJsonObj = jsonObj.getJSONObject("partner");
					ceDJDataBox.mNewOrder.mPartner.initWithJson(tempJsonObj);
				}
				if (jsonObj.has("user")) {
					tempJsonObj = jsonObj.getJSONObject("user");
					ceDJDataBox.mNewOrder.mUser.initWithJson(tempJsonObj);
				} else {
					// 乘客信息虚拟一下。
					ceDJDataBox.mNewOrder.mUser.mMobile = ceDJDataBox.mNewOrder.mOrder.mMobile;
				}
				this.response.payload = ceDJDataBox;
				// Assigned only after every part has parsed. If any initWithJson throws, execute
				// reports 7003 and no partial box is attached.
				this.response.resultType = 200;
			}
		} else {
			this.response.message = jsonObj.getString("error");
		}
		// Any non-200 code is passed through as the result type, e.g. 500 gives resultType 500.
		if (tagInt != 200) {
			this.response.resultType = tagInt;
		}
	}
}
