/*
 * Posts a "cancel_order" form and reports the reply to the callback as an ApiResult. On code 200
 * the payload is a CEDJDataBox holding only a CEDriverStatus read from the reply. Empty replies,
 * failed posts and unparsable replies become types 7001, 7002 and 7003. The callback fires after
 * every attempt.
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

public class CancelOrderRequest extends BaseRequest {
	private final String tag = CancelOrderRequest.class.getSimpleName();
	private final String action = "cancel_order";
	private final int requestCode = 405;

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
		JSONObject jsonObj = new JSONObject(xmlPacket);
		// Only mDriverStatus is set on this box; its other fields stay as the constructor left
		// them.
		CEDJDataBox orderBox = new CEDJDataBox();

		int tagInt = jsonObj.getInt("code");
		// resultType takes the server code before branching. If initWithJson then throws,
		// execute's catch still overwrites it with 7003.
		this.response.resultType = tagInt;
		this.response.message = jsonObj.getString("error");
		if (tagInt == 200) {
			orderBox.mDriverStatus = new CEDriverStatus();
			// The driver status is read from the top-level reply object itself, next to "code" and
			// "error".
			orderBox.mDriverStatus.initWithJson(jsonObj);
			this.response.payload = orderBox;
			this.response.resultType = 200;
		} else {
			this.response.message = jsonObj.getString("error");
		}
		if (tagInt != 200) {
			this.response.resultType = tagInt;
		}
	}
}
