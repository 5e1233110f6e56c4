/*
 * Fetches data from the user_view endpoint and turns it into a CEDJDataBox with paging figures, an
 * optional list of orders, an action string and an optional order detail. execute follows the
 * shared flow: a fresh ApiResult with resultCode 428, a signed form POST, then parseOrders on a
 * non-empty body. An empty body, a sending failure or a parse failure gives 7001, 7002 or 7003.
 * parseOrders keeps the raw reply in detail and, on a non-200 code, puts a box from buildBox in
 * payload instead of parsed data.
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserViewRequest extends BaseRequest {

    private final String tag = UserViewRequest.class.getSimpleName();

    private final String endpoint = "user_view";

    private final int requestCode = 428;

    private HashMap<String, String> params2 = new HashMap<String, String>();

    /**
     * Builds the payload for non-200 replies: a CEDJDataBox whose mAction comes from the action
     * entry of params2 when that key exists, and otherwise stays at the box's default.
     */
    private CEDJDataBox buildBox() {
        CEDJDataBox jdb = new CEDJDataBox();
        if (params2.containsKey("action")) {
            jdb.mAction = params2.get("action");
        }
        return jdb;
    }

    public void execute(ResultCallback listener, final RequestParams reqParam, HashMap<String, String> paramsCustom) {
        this.listener = listener;
        this.response = new ApiResult();
        this.response.resultType = 8001;
        this.response.resultCode = requestCode;
        try {
            this.params = HttpUtil.copyNonEmpty(paramsCustom, this.params);
            String url = buildUrl(endpoint, reqParam);
            String json = HttpUtil.postForm(signParams(this.params), url);

            if (!TextUtils.isEmpty(json)) {
                try {
                    parseOrders(json);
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
                this.listener.onResult(this.response);
            }
        }
    }

    public void parseOrders(String json) throws JSONException, MalformedURLException, ParseException {

        // Set before any parsing, so the raw reply stays available in detail even when the JSON is
        // malformed and the caller reports 7003.
        this.response.detail = json;

        JSONObject obj = new JSONObject(json);
        CEDJDataBox jdb = new CEDJDataBox();
        this.response.message = obj.getString("error");
        int code = obj.getInt("code");
        if (code == 200) {
            // orders stays null when the orders key is absent or holds an empty string, but
            // becomes an empty list for an empty array, so callers must handle both cases.
            ArrayList<CEDJOrderInfo> orders = null;
            // Paging fields are read only when present; getLong and getDouble throw if a present
            // value cannot be read as a number, which fails the whole parse.
            if (obj.has("page")) {
                jdb.mPage = obj.getLong("page");
            }
            if (obj.has("total")) {
                jdb.mTotal = obj.getLong("total");
            }
            if (obj.has("total_page")) {
                jdb.mPageTotal = obj.getLong("total_page");
            }
            if (obj.has("money")) {
                jdb.mMoney = obj.getDouble("money");
            }
            if (obj.has("orders")) {
                String json_orders = obj.getString("orders");
                if (json_orders.length() > 0) {
                    JSONArray arr_orders = new JSONArray(json_orders);
                    orders = new ArrayList<CEDJOrderInfo>();
                    int orders_cnt = arr_orders.length();
                    if (orders_cnt > 0) {
                        // Every element must hold order, info and partner objects; getJSONObject
                        // throws on a missing one and the whole parse fails with 7003.
                        for (int j = 0; j < orders_cnt; j++) {
                            CEDJOrderInfo item = new CEDJOrderInfo();
                            item.mOrder.initWithJson(arr_orders.getJSONObject(j).getJSONObject("order"));
                            item.mInfo.initWithJson(arr_orders.getJSONObject(j).getJSONObject("info"));
                            item.mPartner.initWithJson(arr_orders.getJSONObject(j).getJSONObject("partner"));
                            orders.add(item);
                        }
                    }
                }
            }
            jdb.mUserOrderList = orders;
            if (obj.has("action")) {
                jdb.mAction = obj.getString("action");
            }
            if (obj.has("order")) {
                // An order key triggers the detail, but initWithJson receives the whole top-level
                // object, not only the order value.
                CEDJOrderInfo order = new CEDJOrderInfo();
                order.initWithJson(obj);
                jdb.mOrderDetail = order;
            }
            this.response.payload = jdb;
            this.response.resultType = 200;
        } else {
            this.response.message = obj.getString("error");
        }
        // Non-200 replies still get a payload, built by buildBox, along with the server's code as
        // resultType; code 500, for example, gives resultType 500 and the error text as message.
        if (code != 200) {
            this.response.payload = buildBox();
            this.response.resultType = code;
        }
    }
}
