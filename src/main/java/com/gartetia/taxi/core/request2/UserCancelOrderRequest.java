/*
 * Sends a user-cancel-order action and, on a 200 reply, attaches a CEDriverStatus built from the
 * reply as the payload. execute merges the caller's values into the inherited params, signs them,
 * posts them synchronously, and then lets parseResponse fill the response before notifying the
 * listener from finally. Failures map to 7001 for an empty reply, 7002 for an exception outside
 * parsing and 7003 for a parse failure.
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

public class UserCancelOrderRequest extends BaseRequest{

	private final String tag = UserCancelOrderRequest.class.getSimpleName();

	private final String action = "user_cancel_order";
	
	private final int requestCode = 438;
	
	public UserCancelOrderRequest() {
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
		int code = root.getInt("code");
		// The code is stored before the error text is read. A reply with a code but no error key
		// still throws on the next line, and execute then replaces the stored code with 7003.
		response.resultType = code;
		response.message = root.getString("error");
		if (code == 200) {
			CEDriverStatus status = new CEDriverStatus();
			// If the status fields fail to parse, the payload stays unset and the 200 set above is
			// overwritten with 7003 by execute.
			status.initWithJson(root);
			box.mDriverStatus = status;
			response.payload = box;
			response.resultType = 200;
		} else {
			response.message = root.getString("error");
		}
		// After this line the result type equals the server code on every path that parses without
		// throwing.
		if (code != 200)
			response.resultType = code;
	}

}
