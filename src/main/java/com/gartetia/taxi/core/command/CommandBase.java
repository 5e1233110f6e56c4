package com.gartetia.taxi.core.command;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsg;
import com.gartetia.taxi.core.CoreMsgListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommandBase {
    protected CoreMsg m_cmsg = null;

    protected CoreMsgListener m_delegate = null;

    protected List<NameValuePair> m_params = null;

    public CommandBase() {
        m_params = new ArrayList<NameValuePair>();
    }

    public void addDefaultData(CoreData a_coredata) {
        m_params.add(new BasicNameValuePair("client_agent", a_coredata.mClientAgent));
        m_params.add(new BasicNameValuePair("market", a_coredata.mMarket));
        m_params.add(new BasicNameValuePair("client_app", a_coredata.mClientApp));
        m_params.add(new BasicNameValuePair("client_version", a_coredata.mAppVersion));
        m_params.add(new BasicNameValuePair("uuid", a_coredata.mDevice_uuid));
        m_params.add(new BasicNameValuePair("client_ua", a_coredata.mDevice_ua));
    }
}
