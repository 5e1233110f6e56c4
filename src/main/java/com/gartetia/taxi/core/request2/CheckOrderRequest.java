/*
 * Asks the server to check orders and turns the reply into a list of CEDJOrderInfo inside a
 * CEDJDataBox. execute merges the caller's values into the inherited params, signs them and posts
 * them synchronously. It then lets parseResponse fill the ApiResult it created and passes that
 * result to the listener in finally, once per call if a listener is set. Only a reply with code
 * 200 gets a payload. Any other code carries just the server code and its error text.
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderRequest  extends BaseRequest{

	private final String tag = CheckOrderRequest.class.getSimpleName();

	private final String action = "check_order";
	
	private final int requestCode = 407;
	
	public CheckOrderRequest() {
		super();
	}

	@Override
	public void execute(ResultCallback listener, RequestParams params,
			HashMap<String, String> userParams) {
		this.listener = listener;
		response = new ApiResult();
		response.resultType = 8001;
		// resultCode carries this request's fixed code, so the result passed to the listener
		// identifies which request produced it.
		response.resultCode = requestCode;
		String url = null;
		
		try {
			this.params = HttpUtil.copyNonEmpty(userParams, this.params);
			
			url = buildUrl(action, params);
			
			String json = HttpUtil.postForm(signParams(this.params), url);
			// TextUtils.isEmpty treats both null and "" as empty, so neither reaches the parser
			// and both end as 7001.
			if (!TextUtils.isEmpty(json)) {
				try {
					parseResponse(json);
				} catch (Exception e) {
					response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
					response.resultType = 7003;
				}
			} else {
				response.message = "无法连接到服务器，请检查你的网络或稍后重试！7001!";
				response.resultType = 7001;
			}
		} catch (Exception e) {
			response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
			response.resultType = 7002;
		} finally {
			if (this.listener != null) {
				this.listener.onResult(response);
			}
		}
	}

	@Override
	public void parseResponse(String json) throws JSONException,
			MalformedURLException, ParseException {
		JSONObject root = new JSONObject(json);
		CEDJDataBox box = new CEDJDataBox();
		int code = root.getInt("code");
		response.message = root.getString("error");
		response.resultType = code;
		
		if (code == 200) {
			ArrayList<CEDJOrderInfo> orders = new ArrayList<CEDJOrderInfo>();
			// The orders value arrives as a string and is parsed a second time as an array. A
			// missing orders key throws and ends as 7003. An empty string skips the loop but still
			// sets the payload, so a parsed 200 reply carries a list even when it holds zero
			// orders.
			String sJSon = root.getString("orders");
			if (sJSon.length() > 0) {
				JSONArray ordersJson = new JSONArray(sJSon);
				int ordersLen = ordersJson.length();
				if (ordersLen > 0) {
					for(int i = 0; i < ordersLen; i++) {
						CEDJOrderInfo order = new CEDJOrderInfo();
						JSONObject jsOrder = ordersJson.getJSONObject(i);
						// Each of the four parts reads its own fields from the same order object.
						// If any one throws, the loop stops, the payload is never set, and execute
						// reports 7003.
						order.mOrder.initWithJson(jsOrder);
						order.mInfo.initWithJson(ordersJson.getJSONObject(i));
						order.mPartner.initWithJson(ordersJson.getJSONObject(i));
						order.mUser.initWithJson(ordersJson.getJSONObject(i));
						orders.add(order);
					}					
				}
			}		
			box.mOrderList = orders;		
			response.payload = box;
		}		
	}

}
