/*
 * Syncs family data with the server. On a 200 reply that contains a family key, it builds a
 * CEDJPartner and attaches it as the payload. execute merges and signs the params, posts them
 * synchronously, and then lets parseResponse fill the response before the listener is called from
 * finally. Network, empty-reply and parse failures map to 7002, 7001 and 7003.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncFamilyRequest extends BaseRequest{

	private final String tag = SyncFamilyRequest.class.getSimpleName();

	private final String action = "sync_family";
	
	private final int requestCode = 426;
	
	public SyncFamilyRequest() {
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
		
		// Unlike the other requests here, the error key is optional. Without it, message stays as
		// the new ApiResult set it, and the code is still read.
		if(root.has("error"))
			response.message = root.getString("error");
		
		int code = root.getInt("code");
		// The result type takes the server code as soon as it is read, so the later check for a
		// non-200 code leaves the value unchanged.
		response.resultType = code;
		if (code == 200) {
			// The family key only decides whether to parse; CEDJPartner reads from the whole root
			// object. A 200 reply without family ends with result type 200 and no payload.
			if(root.has("family")){
				CEDJPartner partner = new CEDJPartner();
				partner.initWithJson(root);
				box.mPartner = partner;
				response.payload = box;
			}
		}
		if(code != 200)
			response.resultType = code;
	}
}
