/*
 * Asks an HTTP endpoint, keyed by app key and client id, for the host, port and auth code of a
 * push server, then opens a PushClient to it. apply must run first, because it stores host, port
 * and authCode in static fields that createConnection reads. One shared instance is created and
 * later calls update it. The response is an XML document whose root carries status and authCode
 * attributes and host and port child elements.
 */
package com.ixlerex.push.service;

import com.ixlerex.push.client.PushClient;
import com.ixlerex.push.client.PushListener;
import com.ixlerex.push.protocol.StatusCodes;
import com.ixlerex.push.util.AppKeyValidator;
import com.ixlerex.push.util.DigestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 传递appkey给服务器获得 ip+port 
 * 再进行创建连接请求
 *
 */

public class ApplyService {
	
	/**
	 * Shared by every apply call; only appKey and clientId are refreshed on reuse, so the callback
	 * from the first call is kept.
	 */
	private static ApplyService instance = null;
	private PushClient connection;
	private String appKey;
	private String clientId;
	private PushListener callback;
	/**
	 * Static, so values from an earlier apply stay in place if a later response omits host or
	 * port.
	 */
	private static String host ;
	private static int port ;
	private static String authCode;
	
	private ApplyService(String appKey, String clientId, PushListener callback){
		this.appKey 	= appKey;
		this.clientId 	= clientId;
		this.callback	= callback;
	}
	
	/**
	 * POSTs the form body "appkey=...&clientid=..." to the fixed apply.htm URL, with a 20 s
	 * connect timeout and a 100 s read timeout, and parses the reply stream as XML.
	 */
	private static Document requestXml(String appKey, String clientId) 
			throws MalformedURLException, IOException, ProtocolException, ParserConfigurationException, SAXException {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();     
		DocumentBuilder builder = factory.newDocumentBuilder();
		// 外部实体一律解析为空内容
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		StringBuffer strUrl = new StringBuffer("http://");
		strUrl.append("push.example")
		      .append("/push-gs-server/")
		      .append("apply.htm");
		URL url = new URL(strUrl.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    conn.setRequestMethod("POST");
	    conn.setConnectTimeout(20 * 1000);
	    conn.setReadTimeout(100*1000);
	    conn.setDoOutput(true);
	    byte[] data = new StringBuffer()
	    					.append("appkey")
	    					.append("=")
	    					.append(appKey)
	    					.append("&clientid=")
	    					.append(clientId)
	    					.toString().getBytes();
	    conn.getOutputStream().write(data);
	    InputStream xmlInputStream = conn.getInputStream();
		return builder.parse(xmlInputStream);
	}
	
	public static ApplyService apply(String appKey, String clientId, PushListener callback) throws Exception{
		if(appKey == null && !AppKeyValidator.isValid(appKey)){
			throw new IllegalArgumentException("appkey is not allowed null");
		}
		// A supplied id is salted with the app key, MD5 hashed and upper-cased into 32 hex
		// characters; an empty or null id gets a random one instead.
		String realClientId;
		if(clientId !=null && !"".equals(clientId)){
			realClientId = DigestUtil.md5Salted(appKey, clientId).toUpperCase();
		}else{
			realClientId = makeClientId(appKey);
		}
		Document doc = requestXml(appKey, realClientId);
		Element element = doc.getDocumentElement();
		// getAttribute returns an empty string when the attribute is absent, so a missing status
		// passes both checks below and parsing continues.
		String status = element.getAttribute("status");
		if(status.equals(String.valueOf(StatusCodes.STATUS_PARAM_ERROR))){
			throw new IllegalArgumentException("请求参数异常！");
		}
		if(status.equals(String.valueOf(StatusCodes.STATUS_NO_SERVICE))){
			throw new Exception("暂时无服务！");
		}
		authCode = element.getAttribute("authCode");
		/* 得到文档下第一级节点集合*/
		NodeList nodeList = element.getChildNodes();
		if(nodeList != null){
			//遍历并取出ip(host)和端口(port)
			for(int i=0; i<nodeList.getLength(); i++){
				Node socket = nodeList.item(i);
				if(socket.getNodeType() == Node.ELEMENT_NODE){
					String s 	 = socket.getNodeName();
					String value = socket.getTextContent();
					if("host".equals(s))
						host = value;
					if("port".equals(s))
						port = Integer.parseInt(value);
				}
			}
		}
		if(instance == null){
			instance =  new ApplyService(appKey, realClientId, callback);
		}else{
			instance.appKey = appKey;
			instance.clientId = realClientId;
		}
		return instance;
	}
	
	/**
	 * Salts the app key with a fresh random UUID, so each call produces a different id; toHex
	 * already yields upper case.
	 */
	private static String makeClientId(String appKey){
		UUID uuid = UUID.randomUUID();
		final String clientId = DigestUtil.md5Salted(appKey, uuid);
 		return clientId;
	}
	
	/**
	 * Reuses the cached client only while it reports being connected; otherwise it builds a new
	 * one, and returns null if apply has not yet supplied a non-empty host and a positive port.
	 */
	public PushClient createConnection(){
		if(connection!=null && connection.isConnected()){
			return connection;
		}else{
			if(host == null ||"".equals(host) || port <= 0)
				return null;
			return connection = new PushClient(host, port, authCode, appKey, clientId, callback);
		}
	}
	
	
	
}
