/*
 * Base for server commands: a subclass's excute fills m_params, starting with the client identity
 * from addDefaultData, posts them and hands the parsed reply to a listener as m_cmsg. exceteCache
 * replays a stored reply through the same parse. m_cmsg, m_delegate and m_params are shared
 * between the base and each subclass, so parse may run only after m_cmsg exists.
 */
package com.gartetia.taxi.core.command;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;

import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public abstract class CommandBase {
    /**
     * The result object that parse fills in; excute replaces it on every call, while exceteCache
     * creates one only when none exists yet.
     */
    protected CoreMsg m_cmsg = null;

    protected CoreMsgListener m_delegate = null;

    /**
     * Created once in the constructor and only ever appended to in the code shown, so entries from
     * an earlier call on the same instance remain in the list.
     */
    protected List<NameValuePair> m_params = null;

    public CommandBase() {
        m_params = new ArrayList<NameValuePair>();
    }

    /**
     * Appends six form fields taken straight from a_coredata; a null a_coredata throws before any
     * field is added.
     */
    public void addDefaultData(CoreData a_coredata) {
        m_params.add(new BasicNameValuePair("client_agent", a_coredata.mClientAgent));
        m_params.add(new BasicNameValuePair("market", a_coredata.mMarket));
        m_params.add(new BasicNameValuePair("client_app", a_coredata.mClientApp));
        m_params.add(new BasicNameValuePair("client_version", a_coredata.mAppVersion));
        m_params.add(new BasicNameValuePair("uuid", a_coredata.mDevice_uuid));
        m_params.add(new BasicNameValuePair("client_ua", a_coredata.mDevice_ua));
    }

    /**
     * Sends the request (type plus a_params, with the client identity of a_coredata) and reports
     * the parsed reply to a_delegate.
     */
    public abstract void excute(CoreMsgListener a_delegate, CoreData a_coredata, HashMap<String, String> a_params);

    /**
     * Reads the server's JSON reply into m_cmsg (mEventCode, mEventMsg, mEventObject).
     */
    public abstract void parse(String a_json) throws JSONException, MalformedURLException, ParseException;

    /**
     * Reports a reply kept from an earlier call instead of asking the server again.
     */
    public void exceteCache(CoreMsgListener a_delegate, CoreData a_coredata, String a_json) {
        m_delegate = a_delegate;
        // A message left by an earlier excute is reused, so its event type and any fields that
        // parse does not overwrite carry over into the cached reply.
        if (m_cmsg == null) {
            m_cmsg = new CoreMsg();
        }
        // Any failure in parse, including a missing "code" or "error" key, becomes code 7003; the
        // finally block still reports, so the listener gets exactly one message per call.
        try {
            parse(a_json);
        } catch (Exception ex) {
            m_cmsg.mEventMsg = "服务器异常,错误码:7003";
            m_cmsg.mEventCode = 7003;
        } finally {
            if (m_delegate != null) {
                m_delegate.onCoreMsg(m_cmsg);
            }
        }
    }
}
