/*
 * Sends an order update to the server and, on a 200 reply, attaches a CEDriverStatus payload and
 * an optional gourl value to the result. execute merges and signs the params, posts them
 * synchronously, and then lets parseResponse fill the response it created before the listener is
 * called in finally. Codes other than 200 only carry the server code and error text. Failures
 * before parsing give 7002, an empty reply gives 7001, and a parse failure gives 7003.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.CEDriverStatus;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOrderRequest  extends BaseRequest{

	private final String tag = UpdateOrderRequest.class.getSimpleName();

	private final String action = "update_order";
	
	private final int requestCode = 404;
	
	public UpdateOrderRequest() {
		super();
	}

	@Override
	public void execute(ResultCallback listener, RequestParams params,
			HashMap<String, String> userParams) {
		this.listener = listener;
		response = new ApiResult();
		response.resultType = 8001;
		response.resultCode = requestCode;
		String url = null;
		
		try {
			this.params = HttpUtil.copyNonEmpty(userParams, this.params);
			
			url = buildUrl(action, params);
			
			String json = HttpUtil.postForm(signParams(this.params), url);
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
		// A reply without an error key throws here, before the code is read, so it ends as 7003.
		response.message = root.getString("error");
		int code = root.getInt("code");
		if (code == 200) {
			// detail is set only when gourl is present. Otherwise it keeps the value the new
			// ApiResult gave it.
			if(root.has("gourl")) {
				response.detail = root.optString("gourl");
			}
			CEDriverStatus status = new CEDriverStatus();
			status.initWithJson(root);
			box.mDriverStatus = status;
			response.payload = box;
			// For a 200 reply the type is set here, and for any other code the check below sets it
			// to the server code. Either way the final value equals the code once the code has
			// been read.
			response.resultType = 200;
		} else {
			response.message = root.getString("error");
		}
		if (code != 200)
			response.resultType = code;
	}

}
