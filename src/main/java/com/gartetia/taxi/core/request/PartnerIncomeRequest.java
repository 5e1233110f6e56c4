/*
 * Fetches partner income details from the partner_income endpoint and returns them as a WalletInfo
 * payload. execute merges, signs and posts the parameters, passes a non-empty body to
 * parseResponse, and ends by invoking the listener if one is set. Failures before or during the
 * post give resultType 7002, empty bodies give 7001, and unparsable bodies give 7003.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.WalletInfo;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerIncomeRequest extends BaseRequest {

	private final String tag = PartnerIncomeRequest.class.getSimpleName();

	private final String endpoint = "partner_income";
	/**
	 * Stored as resultCode on every result this class delivers, on success and failure alike.
	 */
	private final int requestCode = 0x1F0;

	@Override
	public void execute(ResultCallback listener, RequestParams stateParams, HashMap<String, String> params) {
		this.listener = listener;
		response = new ApiResult();

		response.resultType = 8001;
		response.resultCode = requestCode;

        try {
			this.params = HttpUtil.copyNonEmpty(params, this.params);
			String url = buildUrl(endpoint, stateParams);
			HashMap<String, String> sParams = signParams(this.params);
			String responseJson = HttpUtil.postForm(sParams, url);
			if (TextUtils.isEmpty(responseJson)) {
				response.message = "无法连接到服务器，请检查你的网络或稍后重试！7001!";
				response.resultType = 7001;
			} else {
				try {
					parseResponse(responseJson);
				} catch (Exception e) {
					response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
					response.resultType = 7003;
				}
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

	/**
	 * Parses the partner income response into the result.
	 *
	 * @param jsonString response body
	 * @throws JSONException
	 * @throws java.net.MalformedURLException
	 * @throws java.text.ParseException
	 */
    public void parseResponse(String jsonString) throws JSONException,
            MalformedURLException, ParseException {
        JSONObject jobj = new JSONObject(jsonString);
        // Read before the code check, so a body lacking "error" fails with 7003 even when code is
        // 200.
        response.message = jobj.getString("error");
        int code = jobj.getInt("code");
		if (code == 200){
          	response.resultType = 200;
          	WalletInfo wallet = new WalletInfo();
          	// parseDetail receives the whole top-level object, the same one holding "code" and
          	// "error", not a nested field.
          	wallet.parseDetail(jobj);
      		response.payload = wallet;
        } else {
          	// Any non-200 code, for example 500, becomes the resultType, with the server's "error"
          	// text as the message.
          	response.resultType = code;
  			response.message = jobj.getString("error");
        }
          
        if (code != 200) {
          	response.resultType = code;
        }
    }
}
