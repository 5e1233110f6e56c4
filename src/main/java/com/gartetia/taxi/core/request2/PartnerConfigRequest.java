/*
 * Fetches the partner configuration and, on code 200, builds a CEDJPartnerConfig from the reply
 * and returns it inside a CEDJDataBox. execute posts the signed params, passes a non-empty reply
 * to parseResponse, turns failures into 7001, 7002 or 7003, and calls the listener, if set, once
 * in its finally block.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartnerConfig;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerConfigRequest extends BaseRequest {

	private final String TAG = PartnerConfigRequest.class.getSimpleName();

	private final String action = "partner_config";
	private final int requestCode = 424;

	public PartnerConfigRequest() {

	}

	@Override
	public void execute(ResultCallback listener, RequestParams pm,
			HashMap<String, String> args) {
		this.listener = listener;
		this.response = new ApiResult();
		response.resultType = 8001;
		// Tags the result so a callback shared by several requests knows which one answered.
		response.resultCode = requestCode;
		try {

			String url;
			String resultStr;
			params = HttpUtil.copyNonEmpty(args, params);
			url = this.buildUrl(action, pm);
			// Exceptions from signing, URL building or the post itself are caught below as 7002;
			// an empty reply is 7001.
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
		CEDJDataBox dataBox = new CEDJDataBox();
		// "error" is read with getString before "code" is checked, so a reply missing either key
		// throws and execute reports 7003, even for code 200.
		response.message = jsonRoot.getString("error");
		int code = jsonRoot.getInt("code");
		if (code == 200) {
			CEDJPartnerConfig partnerConfig = new CEDJPartnerConfig();
			// The whole root object is passed to initWithJson, so the config is read from the top
			// level of the reply, not from a nested key.
			partnerConfig.initWithJson(jsonRoot);
			dataBox.mPartnerConfig = partnerConfig;
			// The raw reply text is kept in detail next to the parsed object; only the success
			// branch sets it.
			response.detail = respStr;
			response.payload = dataBox;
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
