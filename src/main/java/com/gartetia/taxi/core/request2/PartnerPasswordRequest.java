/*
 * Sends the partner_getpassword action and reports only the server's code and message; no path
 * here sets a payload. execute posts the signed params to the URL from buildUrl, passes a
 * non-empty reply to parseResponse, and turns failures into 7001, 7002 or 7003. The listener, if
 * set, is called once from the finally block.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerPasswordRequest extends BaseRequest {

	private final String TAG = PartnerPasswordRequest.class.getSimpleName();

	private final String action = "partner_getpassword";
	private final int requestCode = 411;

	public PartnerPasswordRequest() {

	}

	@Override
	public void execute(ResultCallback listener, RequestParams pm,
			HashMap<String, String> args) {
		this.listener = listener;
		this.response = new ApiResult();
		response.resultType = 8001;
		// Tags the result with this request's code for a shared callback.
		response.resultCode = requestCode;
		try {

			String url;
			String resultStr;
			params = HttpUtil.copyNonEmpty(args, params);
			url = this.buildUrl(action, pm);
			// Any exception before a reply exists ends as 7002 below; an empty reply ends as 7001.
			resultStr = HttpUtil.postForm(signParams(params), url);
			if (!TextUtils.isEmpty(resultStr)) {
				try {
					parseResponse(resultStr);
				} catch (Exception e) {
					response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017003";
					response.resultType = 7003;
				}
			} else {
				response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017001!";
				response.resultType = 7001;
			}
		} catch (Exception e) {
			response.message = "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5\uff017002";
			response.resultType = 7002;
		} finally {
			if (listener != null) {
				listener.onResult(response);
			}
		}

	}

	@Override
	public void parseResponse(String respStr) throws JSONException,
			MalformedURLException, ParseException {
		JSONObject jsonRoot = new JSONObject(respStr);
		// A reply without "error" or "code" throws here, and execute reports it as 7003.
		response.message = jsonRoot.getString("error");
		int code = jsonRoot.getInt("code");
		if (code == 200) {
			// Success adds nothing beyond resultType 200, so callers can rely only on the code and
			// message.
			response.resultType = 200;
		} else {
			// error message
			response.message = jsonRoot.getString("error");
		}

		if (code != 200) {
			response.resultType = code;
		}
	}

}
