/*
 * Authenticates a user through the "user" action and returns a CEDJDataBox holding the partner and
 * phone number. execute runs the signed-post flow with its error mapping: 7001 for an empty reply,
 * 7002 for a request failure and 7003 for a parse failure. It then calls the listener once.
 * parseResponse reads "code" and fills the box differently for 200, 8008 and 8009. Any other code
 * gets no payload.
 */
package com.gartetia.taxi.core.request;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartner;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户验证接口
 */
public class UserRequest extends BaseRequest {

  private final String TAG = UserRequest.class.getSimpleName();

  private final String action = "user";
  private final int requestType = 510;

  public UserRequest() {
  }

  public void execute(ResultCallback listener, RequestParams reqParams, HashMap<String, String> params){

    super.listener = listener;
    super.response = new ApiResult();

    response.resultType = 8001;
    response.resultCode = requestType;

    try {
      this.params = HttpUtil.copyNonEmpty(params, super.params);

      String url = buildUrl(action, reqParams);
      String responseJson = HttpUtil.postForm(signParams(this.params), url);

      if(!TextUtils.isEmpty(responseJson)) {
        try {
          parseResponse(responseJson);
        } catch (Exception ex) {
          response.message = "无法连接到服务器，请检查你的网络或稍后重试！7003";
          response.resultType = 7003;
        }
      } else {
        response.message = "无法连接到服务器，请检查你的网络或稍后重试！7001!";
        response.resultType = 7001;
      }
    } catch (Exception ex) {
      response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
      response.resultType = 7002;
    } finally {
      if(listener != null) {
        listener.onResult(response);
      }
    }
  }

  @Override
  public void parseResponse(String response)
    throws JSONException, MalformedURLException, ParseException {
    JSONObject obj = new JSONObject(response);
    // Created before the code check so the 200, 8008 and 8009 branches share one container; other
    // codes never attach it.
    CEDJDataBox dataBox = new CEDJDataBox();

    this.response.message = obj.getString("error");

    int code = obj.getInt("code");
    // On success "partner" and "uid" are read strictly: a missing key throws JSONException, which
    // execute turns into 7003 instead of returning a partial box.
    if(code == 200){
      CEDJPartner partner = new CEDJPartner();
      partner.initWithJson(obj.getJSONObject("partner"));
      partner.mToken = obj.getString("uid");
      dataBox.mPartner = partner;
      // 返回手机号
      dataBox.mobile = obj.optString("mobile");
			// optBoolean gives false when "need_face" is absent.
			dataBox.need_face = obj.optBoolean("need_face");
      this.response.payload = dataBox;
      this.response.resultType = 200;

		} else if (code == 8008) {
      // For 8008 a missing "partner" or "uid" is swallowed here: the box is still returned, but
      // dataBox.mPartner is left unassigned.
      try {
        CEDJPartner partner = new CEDJPartner();
        partner.initWithJson(obj.getJSONObject("partner"));
        partner.mToken = obj.getString("uid");
        dataBox.mPartner = partner;
      } catch (Exception e) {
        e.printStackTrace();
      }

      this.response.resultType = code;
      this.response.payload = dataBox;
      this.response.message = obj.optString("error");

		}else if (code == 8009){
			// 8009 returns the box with only mobile filled; optString gives an empty string when
			// "mobile" is absent.
			try {
				this.response.resultType = code;
				dataBox.mobile = obj.optString("mobile");
				this.response.payload = dataBox;
				this.response.message = obj.getString("error");
			} catch (Exception e) {
				e.printStackTrace();
			}

    } else {
      // Other codes get no payload; the message is the server's "error" text.
      this.response.message = obj.getString("error");
    }

    // Sets resultType for every non-200 code, including the final else branch, which does not set
    // it itself.
    if (code != 200) {
      this.response.resultType = code;
    }
  }

}
