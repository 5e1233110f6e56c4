/*
 * Sends a password-change action to the server as a signed form post and turns the JSON reply into
 * an ApiResult whose payload holds a CEDriverStatus. execute runs the request synchronously, calls
 * parseResponse to fill the response it created, and then hands that response to the listener from
 * its finally block. parseResponse writes into that response field, so it relies on execute having
 * created it first. An empty reply gives result type 7001, an exception before or during the post
 * gives 7002, and a reply that cannot be parsed gives 7003.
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

public class ChangePasswordRequest extends BaseRequest{

	private final String tag = ChangePasswordRequest.class.getSimpleName();

	private final String action = "change_ps";
	
	private final int requestCode = 534;
	
	public ChangePasswordRequest() {
		super();
	}

	@Override
	public void execute(ResultCallback listener, RequestParams params,
			HashMap<String, String> userParams) {
		this.listener = listener;
		response = new ApiResult();
		// 8001 is only a starting value: every path that ends in an Exception or a parsed code
		// replaces it with the server code, 7001, 7002 or 7003.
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
		response.message = root.getString("error");
		// The server code is stored before the status is parsed. A reply with code 200 whose
		// status fields fail to parse therefore still ends as 7003, because the catch in execute
		// overwrites it.
		int code = root.getInt("code");
		response.resultType = code;
		// The driver status is read from the root object for any code, not only 200, so the
		// payload is set on server-side failures too.
		CEDriverStatus status = new CEDriverStatus();
		status.initWithJson(root);
		
		box.mDriverStatus = status;
		response.payload = box;

		response.message = root.getString("error");
	}

}
