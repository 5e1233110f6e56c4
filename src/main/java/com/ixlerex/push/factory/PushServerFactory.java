/*
 * Registers a client with the push service over HTTP and keeps one shared factory for opening the
 * long-lived connection. build derives a client id, posts it with the appkey to the apply endpoint
 * and checks the XML reply's status. It then stores the returned auth code, host and port in
 * static fields. createServer combines those static values with the instance's appkey, clientid
 * and receiver to make a ClientServer, so build must succeed first.
 */
package com.ixlerex.push.factory;

import com.ixlerex.push.client.ClientServer;
import com.ixlerex.push.client.MessageReceiver;
import com.ixlerex.push.protocol.PushStatus;
import com.ixlerex.push.util.DigestUtil;
import com.ixlerex.push.util.AppKeyValidator;

import java.io.IOException;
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
import org.xml.sax.SAXException;

/**
 * 连接工厂
 */
public class PushServerFactory {

	/**
	 * Base URL of the registration service; apply appends the endpoint name to it.
	 */
	private static final String serverHost = "http://push.example/push-gs-server/";

	private static PushServerFactory factory = null;

	private ClientServer server;

	private String appkey;

	/**
	 * authCode, host and port are static, so each build call overwrites the values createServer
	 * later uses.
	 */
	private static String authCode;

	private String clientid;

	private static String host;

	private static int port;

	private MessageReceiver receiver;

	private PushServerFactory(String appkey, String clientid, MessageReceiver receiver) {

		this.appkey = appkey;
		this.clientid = clientid;
		this.receiver = receiver;
	}

	public static PushServerFactory build(String appkey, MessageReceiver receiver) throws Exception {
		return build(appkey, null, receiver);
	}

	public static PushServerFactory build(String appkey, String clientid, MessageReceiver receiver) throws Exception {

		if (appkey == null && !AppKeyValidator.isValid(appkey)) {
			throw new IllegalArgumentException("appkey is not allowed null");
		}

		// A caller-supplied id is salted with the appkey, hashed by DigestUtil and upper-cased;
		// without one, an id is made from a random UUID, so each such build sends a new id.
		if (clientid == null || "".equals(clientid)) {
			clientid = createClientId(appkey);
		} else {
			clientid = DigestUtil.md5Salted(appkey, clientid).toUpperCase();
		}

		Document doc = apply(appkey, clientid);

		Element root = doc.getDocumentElement();
		// getAttribute returns an empty string when the attribute is absent, so such a reply
		// passes both checks; statuses are compared as text, e.g. "50" for BAD_REQUEST.
		String status = root.getAttribute("status");
		if (status.equals(String.valueOf(PushStatus.BAD_REQUEST))) {
			throw new IllegalArgumentException("请求参数异常！");
		} else if (status.equals(String.valueOf(PushStatus.NO_SERVER))) {
			throw new Exception("暂时无服务！");
		}

		// Only element children named host and port are read; a repeated element overwrites the
		// earlier value, and a non-numeric port makes parseInt throw NumberFormatException.
		authCode = root.getAttribute("authCode");
		NodeList nodes = root.getChildNodes();

		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = node.getNodeName();
					String nodeValue = node.getTextContent();
					if ("host".equals(nodeName)) {
						PushServerFactory.host = nodeValue;
					}
					if ("port".equals(nodeName)) {
						PushServerFactory.port = Integer.parseInt(nodeValue);
					}
				}
			}
		}

		// Only the first call creates the instance; later calls update its appkey and clientid
		// and keep its receiver.
		if (factory == null) {
			factory = new PushServerFactory(appkey, clientid, receiver);
		} else {
			factory.appkey = appkey;
			factory.clientid = clientid;
		}

		return factory;
	}

	private static Document apply(String appkey, String clientid) throws MalformedURLException, IOException, ProtocolException, ParserConfigurationException,
			SAXException {
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		try {
			// If the parser does not support this feature, setFeature throws and the builder
			// instead only turns off entity-reference expansion.
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			domfac.setExpandEntityReferences(false);
		}
		DocumentBuilder dombuilder = domfac.newDocumentBuilder();

		StringBuffer sb = new StringBuffer(serverHost).append("apply.htm");
		URL url = new URL(sb.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		// Timeouts are in milliseconds: 20 seconds to connect, 100 seconds to read the XML reply.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(100000);
		conn.setDoOutput(true);
		StringBuffer params = new StringBuffer();
		// The form-style body is turned into bytes with the platform default charset.
		params.append("appkey").append("=").append(appkey).append("&clientid=").append(clientid);
		byte[] bypes = params.toString().getBytes();
		conn.getOutputStream().write(bypes);
		return dombuilder.parse(conn.getInputStream());
	}

	public ClientServer createServer() {

		// A new ClientServer is made only when none exists or the old one is no longer alive; null
		// comes back when build left host empty or port at zero or below, e.g. a reply with no
		// port element.
		if (server != null && server.isAlive()) {
			return server;
		} else {
			return host == null || "".equals(host) || port <= 0 ? null : (server = new ClientServer(host, port, authCode, appkey, clientid, receiver));
		}
	}

	/**
	 * 生成客户端Id
	 */
	private static String createClientId(String appkey) {
		return DigestUtil.md5Salted(appkey, UUID.randomUUID());
	}

}
