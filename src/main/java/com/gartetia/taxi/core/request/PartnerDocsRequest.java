/*
 * Loads the partner document list from the partner_docs endpoint. execute signs and posts the
 * parameters. parseResponse converts each entry of the "docs" array into a LinkItem and stores the
 * list as payload on the inherited response, with resultType 200. Server codes other than 200 are
 * copied into resultType along with the server's message, while transport and parse failures get
 * their own fixed codes.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.LinkItem;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerDocsRequest extends BaseRequest {

	private final String tag = PartnerDocsRequest.class.getSimpleName();

	private final String endpoint = "partner_docs";
	private final int requestCode = 0x1F9;

	@Override
	public void execute(ResultCallback listener, RequestParams stateParams, HashMap<String, String> params) {
		// listener and response live in inherited fields, so parseResponse works only after
		// execute has created response. A second execute on the same instance replaces both.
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
	 * Parses the partner document list response into the result.
	 *
	 * @param jsonString response body
	 * @throws JSONException
	 * @throws java.net.MalformedURLException
	 * @throws java.text.ParseException
	 */
    public void parseResponse(String jsonString) throws JSONException,
            MalformedURLException, ParseException {
        JSONObject jobj = new JSONObject(jsonString);
        response.message = jobj.getString("error");
        int code = jobj.getInt("code");
		if (code == 200){
			Object payload;
          	{
				// An absent "docs" key or an empty array leaves this list empty rather than null;
				// for example, two entries yield two LinkItem objects in array order.
				List<LinkItem> docs = new ArrayList<>();
				LinkItem doc;
              	if (jobj.has("docs")) {
					JSONArray docsArray = jobj.optJSONArray("docs");
					if (docsArray.length() > 0) {
						for (int ii = 0; ii < docsArray.length(); ii++) {
							doc = new LinkItem();
							// optJSONObject returns null for an entry that is not an object, and
							// that null is passed to initWithJson as it is.
							doc.initWithJson(docsArray.optJSONObject(ii));
							docs.add(doc);
						}
					}
              	}
              	payload = docs;
          	}
          	response.resultType = code;
          	response.payload = payload;
        } else {
          	response.resultType = code;
  			response.message = jobj.getString("error");
        }
          
        if (code != 200) {
          	response.resultType = code;
        }
    }
}
