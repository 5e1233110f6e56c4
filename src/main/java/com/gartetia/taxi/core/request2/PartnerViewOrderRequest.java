/*
 * Posts to "partner_view" and parses one order's detail into a CEDJOrderInfo. execute sends the
 * signed parameters and passes a non-empty body to parseViewOrder. It maps an empty body to 7001,
 * a build or send failure to 7002 and a parse failure to 7003, then reports through the callback
 * in the finally block. The payload type depends on the outcome: a CEDJOrderInfo for code 200 and
 * a CEDJDataBox from buildDefaultBox for any other code. Callers must therefore check resultType
 * before casting.
 */
package com.gartetia.taxi.core.request2;

import android.text.TextUtils;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.HttpUtil;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJOrderInfo;
import com.gartetia.taxi.core.request.BaseRequest;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情浏览接口
 */
public class PartnerViewOrderRequest extends BaseRequest
{
    private final String TAG = PartnerViewOrderRequest.class.getSimpleName();

    private final String action = "partner_view";

    @SuppressWarnings("unused")
    private final int requestCode = 408;

    /**
     * Source of the action value that buildDefaultBox copies into a failure payload.
     */
    private HashMap<String, String> extraParams = new HashMap<String, String>();

    public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> params) {
        this.listener = listener;
        this.response = new ApiResult();
        // 8001 is only a starting value; each normal path below overwrites it before the finally
        // block reports.
        response.resultType = 8001;
        this.response.resultCode = requestCode;
        
        try {
            this.params = HttpUtil.copyNonEmpty(params, this.params);
            String url = buildUrl(action, requestParams);
            String result = HttpUtil.postForm(signParams(this.params), url);
            if (!TextUtils.isEmpty(result)) {
                try {
                    // Parsing sits in its own try so a bad reply is reported as 7003, apart from
                    // the 7002 transport case.
                    parseViewOrder(result);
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
            // 调用方不为空的话通知调用方
            if (this.listener != null) {
                this.listener.onResult(response);
            }
        }
    }

    /**
     * 解析出单内容
     * 
     * @throws JSONException
     * @throws MalformedURLException
     * @throws ParseException
     */
    public void parseViewOrder(String jsonString) throws JSONException, MalformedURLException, ParseException
    {
        // Requires the response created by execute. Each nested "order", "info" and "partner"
        // object is optional, and a missing one leaves that part of CEDJOrderInfo as constructed;
        // mUser is never filled by this method.
        JSONObject object = new JSONObject(jsonString);
        // This box is never filled or returned; the success payload is orderInfo and the failure
        // payload is a separate default box.
        CEDJDataBox dataBox = new CEDJDataBox();
        response.message = object.getString("error");
        int code = object.getInt("code");
        if (code == 200)
        {
            CEDJOrderInfo orderInfo = new CEDJOrderInfo();
            if (object.has("order"))
            {
                JSONObject data = object.getJSONObject("order");
                orderInfo.mOrder.initWithJson(data);
            }
            if (object.has("info"))
            {
                JSONObject data = object.getJSONObject("info");
                orderInfo.mInfo.initWithJson(data);
            }
            if (object.has("partner"))
            {
                JSONObject data = object.getJSONObject("partner");
                orderInfo.mPartner.initWithJson(data);
            }

            response.resultType = 200;
            // The payload is the order info itself, unlike the CEDJDataBox that the branch below
            // installs.
            this.response.payload = orderInfo;
        }
        else
        {
            response.message = object.getString("error");
        }
        // For example, code 404 sets resultType 404 and a default box as payload, so a caller that
        // casts to CEDJOrderInfo without checking the code would fail.
        if (code != 200)
        {
            this.response.resultType = code;
            this.response.payload = buildDefaultBox();
        }
    }

    /**
     * Builds the failure payload as a new box whose mAction comes from extraParams when it has an
     * "action" entry and otherwise stays at the box's default.
     */
    private CEDJDataBox buildDefaultBox()
    {
        CEDJDataBox result = new CEDJDataBox();

        if (extraParams.containsKey("action"))
        {
            result.mAction = extraParams.get("action");
        }
        return result;
    }

}
