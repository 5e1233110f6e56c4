/*
 * Fetches comments from the server and collects them as CEDJComment items in a CEDJDataBox
 * payload. It uses the same synchronous flow as the other requests: merge and sign params, post,
 * parse into the shared response, then notify the listener from finally. A code of 200 sets the
 * result type to 200 and attaches the box. Any other code keeps the server code and its error
 * text.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJComment;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsRequest extends BaseRequest{

	private final String tag = CommentsRequest.class.getSimpleName();

	private final String action = "comments";
	
	private final int requestCode = 417;
	
	public CommentsRequest() {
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
		// The error text is read before the code, so a reply without an error key throws here and
		// ends as 7003 even when its code is 200.
		response.message = root.getString("error");
		int code = root.getInt("code");
		if (code == 200) {
			// A 200 reply without a comments key leaves mCommentList as the new box had it. A
			// comments value that is an empty string gives an empty list instead, so callers can
			// see these two cases differently.
			if(root.has("comments")) {
				box.mCommentList = new ArrayList<CEDJComment>();
				String sJSon = root.getString("comments");
				if (sJSon.length() > 0) {
					JSONArray jsonArray = new JSONArray(sJSon);
					int cmtLen = jsonArray.length();
					if (cmtLen > 0) {
						for(int i = 0; i < cmtLen; i++) {
							CEDJComment item = new CEDJComment();
							item.initWithJson(jsonArray.getJSONObject(i));
							box.mCommentList.add(item);
						}						
					}
				}				
			}
			
			response.payload = box;
			// Together with the check below, this makes the final result type equal the server
			// code, e.g. 200 here or 403 from a reply coded 403.
			response.resultType = 200;
		} else {
			response.message = root.getString("error");
		}		
		if (code != 200)
			response.resultType = code;
	}

}
