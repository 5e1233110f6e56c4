/*
 * Looks up a partner's information and, on code 200, returns a CEDJPartnerInfo built from the
 * reply inside a CEDJDataBox. execute posts the signed params to the URL from buildUrl, hands a
 * non-empty reply to parseResponse, and turns failures into 7001, 7002 or 7003. The listener, if
 * set, hears the result exactly once from the finally block.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartnerInfo;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询司机信息
 * 
 */
public class PartnerInfoRequest extends BaseRequest {

	private final String TAG = PartnerInfoRequest.class.getSimpleName();

	private final String action = "partner_info";
	private final int requestCode = 448;

	public PartnerInfoRequest() {

	}

	@Override
	public void execute(ResultCallback listener, RequestParams pm,
			HashMap<String, String> args) {
		this.listener = listener;
		this.response = new ApiResult();
		response.resultType = 8001;
		// Tags the result with this request's code for a callback shared across requests.
		response.resultCode = requestCode;
		try {

			String url;
			String resultStr;
			params = HttpUtil.copyNonEmpty(args, params);
			url = this.buildUrl(action, pm);
			// Failures before a reply exists end as 7002; a null or empty reply ends as 7001.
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

		// getString and getInt throw on missing keys, so a reply without "error" or "code" is
		// reported by execute as 7003.
		response.message = jsonRoot.getString("error");
		int code = jsonRoot.getInt("code");

		if (code == 200) {
			CEDJPartnerInfo mPartnerInfo = new CEDJPartnerInfo();
			// The info is read from the top level of the reply, since the root object itself is
			// passed in.
			mPartnerInfo.initWithJson(jsonRoot);
			dataBox.partnerInfo = mPartnerInfo;
			response.payload = dataBox;
			// On any other code the payload is not set here, and resultType carries the server's
			// code.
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
