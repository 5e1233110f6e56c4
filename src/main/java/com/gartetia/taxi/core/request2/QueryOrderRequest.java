/*
 * Posts a "query_order" form and unpacks a code-200 reply into a CEDJDataBox. The box can hold a
 * list of orders, an optional nested new order, the current order id and status, an alert message
 * and the server message. The raw reply text is kept on the result as well. Failures become types
 * 7001/7002/7003 as in the sibling requests, and the callback always runs.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.CoreMisc;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryOrderRequest extends BaseRequest {
	private final String tag = QueryOrderRequest.class.getSimpleName();
	private final String action = "query_order";
	private final int requestCode = 416;

	// execute
	public void execute(ResultCallback callback, RequestParams reqUrlParams, HashMap<String, String> reqParams) {
		this.listener = callback;
		this.response = new ApiResult();
		this.response.resultType = 8001;
		this.response.resultCode = this.requestCode;

		try {
			this.params = HttpUtil.copyNonEmpty(reqParams, this.params);
			String url = this.buildUrl(this.action, reqUrlParams);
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

	public void parseResponse(String xmlPacket) throws JSONException, MalformedURLException, ParseException {
		// Set before parsing, so detail holds the server text even when parsing later fails with
		// 7003.
		this.response.detail = xmlPacket;
		JSONObject jsonObj = new JSONObject(xmlPacket);
		int tagInt = jsonObj.getInt("code");
		this.response.resultType = tagInt;
		this.response.message = jsonObj.getString("error");
		CEDJDataBox orderBox = new CEDJDataBox();
		if (tagInt == 200) {
			// Created on every 200 reply, so callers get an empty list rather than none when no
			// orders come back.
			orderBox.mPrimeOrderList = new ArrayList<CEDJOrderInfo>();
			// 解析订单列表
			String orderStr = jsonObj.getString("orders");
			if (orderStr.length() > 0) {
				JSONArray ordersJsonArray = new JSONArray(orderStr);
				int count = ordersJsonArray.length();
				if (count > 0) {
					for (int i = 0; i < count; ++i) {
						// Each element must be a JSON object. One bad element fails the whole
						// reply with 7003, and orders parsed before it are dropped with the
						// unassigned box.
						JSONObject jsonSummary = ordersJsonArray.getJSONObject(i);
						CEDJOrderInfo entity = new CEDJOrderInfo();
						entity.initWithJson(jsonSummary);
						orderBox.mPrimeOrderList.add(entity);
					}
				}
			}
			// 新订单
			if (jsonObj.has("myorder")) {
				orderBox.mNewOrder = new CEDJOrderInfo();
				// Reads "myorder" as a nested object whose own "order", "info", "partner" and
				// "user" keys are each optional. Unlike the add-order reply, a missing user gets
				// no fallback here.
				JSONObject jsonObj2 = jsonObj.getJSONObject("myorder");
				// 基础信息
				JSONObject tempJsonObj = null;
				if (jsonObj2.has("order")) {
					tempJsonObj = jsonObj2.getJSONObject("order");
					orderBox.mNewOrder.mOrder.initWithJson(tempJsonObj);
				}
				if (jsonObj2.has("info")) {
					tempJsonObj = jsonObj2.getJSONObject("info");
					orderBox.mNewOrder.mInfo.initWithJson(tempJsonObj);
				}
				if (jsonObj2.has("partner")) {
					tempJsonObj = jsonObj2.getJSONObject("partner");
					orderBox.mNewOrder.mPartner.initWithJson(tempJsonObj);
				}
				if (jsonObj2.has("user")) {
					tempJsonObj = jsonObj2.getJSONObject("user");
					orderBox.mNewOrder.mUser.initWithJson(tempJsonObj);
				}
			}
			// 当前执行的订单号码
			if (jsonObj.has("id")) {
				String tempID = jsonObj.getString("id");
				// For example, "id":"123" sets mPrimeOrderID to 123, while "" leaves the field
				// untouched. A non-numeric id throws NumberFormatException, which execute reports
				// as 7003.
				if (tempID != null && tempID.length() > 0)
					orderBox.mPrimeOrderID = Integer.parseInt(tempID);
			}
			// 当前执行的订单的状态
			if (jsonObj.has("status"))
				orderBox.mPrimeOrderStatus = CoreMisc.parseOrderStatus(jsonObj.getString("status"));
			
			// optString returns the stored value as text, so the preceding has check only decides
			// whether alertMsg is assigned at all.
			if(jsonObj.has("alertMsg"))
				orderBox.alertMsg=jsonObj.optString("alertMsg");

			// Gives the payload its own copy of the server's "error" text, which is kept even on
			// success.
			orderBox.mMessage = this.response.message;
			this.response.payload = orderBox;
		} else {
			this.response.message = jsonObj.getString("error");
		}
		if (tagInt != 200) {
			this.response.resultType = tagInt;
		}
	}
}
