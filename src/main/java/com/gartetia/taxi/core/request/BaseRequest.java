/*
 * Provides the request classes with their shared fields and helpers: the per-call listener and
 * result, the parameter map, URL building with the client identity, and body signing. A subclass
 * either overrides execute or offers its own entry method; the default execute only reports a 7002
 * failure. parseResponse is the hook each subclass overrides to fill response from the reply text.
 */
package com.gartetia.taxi.core.request;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.RequestParams;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.ServerUrls;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Base of the request classes. A subclass merges the caller's parameters into params, posts
 * signParams(params) to buildUrl(action, RequestParams) and reports one ApiResult to listener:
 * resultCode is the request's own code, resultType the server's "code" (200 on success), or 7001
 * (no reply body, e.g. an HTTP status other than 200), 7002 (no connection) or 7003 (a reply that
 * cannot be read).
 */
public abstract class BaseRequest {

	/**
	 * Both are replaced at the start of every call, so one instance should run one call at a time;
	 * overlapping calls would share them.
	 */
	protected ResultCallback listener;
	protected ApiResult response;
	// The merged map must exist before signing.
	protected HashMap<String, String> params = new HashMap<String, String>();

	public BaseRequest() {
	}

	/**
	 * Requests that start through execute() override it. The others start through their own
	 * method (sendRequest, send, request); this one reports that nothing was sent.
	 */
	public void execute(ResultCallback listener, RequestParams requestParams, HashMap<String, String> extraParams) {
		this.listener = listener;
		this.response = new ApiResult();
		this.response.message = "无法连接到服务器，请检查你的网络或稍后重试！7002";
		this.response.resultType = 7002;
		if (this.listener != null) {
			this.listener.onResult(this.response);
		}
	}

	/**
	 * The default does nothing, so a subclass that does not override it leaves response exactly as
	 * it was before parsing.
	 */
	public void parseResponse(String json) throws JSONException, MalformedURLException, ParseException {
	}

	/**
	 * The data URL with the action as "type" and the client identity: the api domain the server
	 * gave (partner_config "api_domain", kept in RequestParams.authToken) when set, otherwise
	 * ServerUrls.apiDataUrl.
	 */
	protected String buildUrl(String action, RequestParams rp) {
		String domain = rp.authToken;
		// A null or empty authToken selects the fixed ServerUrls address; any other value is used
		// as the host name as it stands, without encoding.
		String base = (domain != null && domain.length() > 0)
				? "https://" + domain + "/api/data.php"
				: ServerUrls.apiDataUrl;
		StringBuilder url = new StringBuilder(base);
		url.append("?type=").append(enc(action));
		// Each identity value goes through enc, so a null value becomes an empty parameter, e.g.
		// "&market=" when channel is null.
		url.append("&client_agent=").append(enc(rp.platform));
		url.append("&market=").append(enc(rp.channel));
		url.append("&client_app=").append(enc(rp.userRole));
		url.append("&client_version=").append(enc(rp.appVersion));
		url.append("&uuid=").append(enc(rp.deviceId));
		url.append("&client_ua=").append(enc(rp.osType));
		return url.toString();
	}

	private static String enc(String value) {
		if (value == null) {
			return "";
		}
		try {
			// URLEncoder uses form encoding, so a space becomes "+" and "a&b" becomes "a%26b".
			// Every Java platform must support UTF-8, so the fallback below does not run.
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * The body to post: a new map holding every parameter. The code names no key or signing
	 * scheme, so nothing is added.
	 */
	public static HashMap<String, String> signParams(HashMap<String, String> p) {
		// A null map yields an empty body rather than an exception.
		HashMap<String, String> signed = new HashMap<String, String>();
		if (p != null) {
			signed.putAll(p);
		}
		return signed;
	}

	/**
	 * The same for the multipart upload, which used the older scheme.
	 */
	public static HashMap<String, String> signParamsLegacy(HashMap<String, String> p) {
		// Both methods therefore produce identical bodies for the same input.
		return signParams(p);
	}
}
