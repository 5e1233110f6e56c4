/*
 * Drives the push protocol on one session. a() sends an APPLY request carrying the app ID, secret
 * and a session ID, and e() sends a KEEPALIVE request. b() routes each server packet by its header
 * method to the listener. Server messages are unpacked into an extras map, title and content, then
 * answered with an ANNOUNCE request.
 */
package com.ixlerex.push.client.handler;

import com.ixlerex.push.client.PushClient;
import com.ixlerex.push.client.PushListener;
import com.ixlerex.push.protocol.MessageType;
import com.ixlerex.push.protocol.PushMethod;
import com.ixlerex.push.protocol.PushVersion;
import com.ixlerex.push.protocol.request.AnnounceRequest;
import com.ixlerex.push.protocol.request.ApplyRequest;
import com.ixlerex.push.protocol.request.KeepAliveRequest;
import com.ixlerex.push.protocol.response.ApplyResponse;
import com.ixlerex.push.protocol.response.KeepAliveResponse;
import com.ixlerex.push.protocol.response.MessageEntry;
import com.ixlerex.push.protocol.response.ServerMessage;
import com.ixlerex.push.protocol.response.ServerPacket;
import com.ixlerex.push.protocol.packet.PushPacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.e.g;
import org.apache.mina.core.session.d;
import org.apache.mina.core.session.e;

public final class PushClientHandler extends g {
	private String appId;
	private String appSecret;
	/**
	 * Starts as the client's device ID. When that is null, a random ID is made on the first apply
	 * and reused for every later apply on this handler.
	 */
	private String sessionId;
	private PushListener listener;
	PushClient client;
	
	public PushClientHandler(String appId, String appSecret, String sessionId,PushListener listener,PushClient client) {
		super();
		this.appId = appId;
		this.appSecret = appSecret;
		this.sessionId = sessionId;
		this.listener = listener;
		this.client = client;
	}
	
	/**
	 * Forwards the server's result code to onApplyResult. The cast assumes the packet really is an
	 * ApplyResponse.
	 */
	private void handleApplyResponse(e session,ServerPacket packet){
		ApplyResponse response = (ApplyResponse)packet;
		if(response!= null){
			listener.onApplyResult(response.getResultCode());
		}
	}
	
	private void handleKeepAliveResponse(e session,ServerPacket packet){
		KeepAliveResponse response = (KeepAliveResponse)packet;
		if(response!= null){
			listener.onKeepAlive(response.getResultCode());
		}
	}
	
	private void handleServerMessage(e session,ServerPacket packet){
		ServerMessage message = (ServerMessage)packet;
		PushPacket pushPacket = message.getPacket();
		
		// A repeated key keeps only its last value. With no entries the listener still gets an
		// empty map, never null.
		Map<String,String> extras = new HashMap<String,String>();
		List<MessageEntry> entries = message.getExtras();
		if(entries != null){
			for(MessageEntry entry:entries){
				extras.put(entry.getKey(), entry.getValue());
			}
		}
		
		listener.onMessage(extras,message.getTitle(),message.getContent());
        
		// The ANNOUNCE reply is sent only after the listener returns, and only when the message
		// carries a header packet.
		if(pushPacket != null){
			//回复应答包
	        PushPacket packet1 = new PushPacket();
	        packet1.setMessageType(MessageType.REQUEST);
	        packet1.setMethod(PushMethod.ANNOUNCE);
	        packet1.setVersion(PushVersion.PUSH_1_1);
	        session.a(new AnnounceRequest(packet1));
		}
	}
	
	/**
	 * Example: UUID 123e4567-e89b-12d3-a456-426614174000 becomes the 32-character
	 * 123E4567E89B12D3A456426614174000.
	 */
	private String generateId(){
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
	
	@Override
	public void a( final e session ) throws Exception {
		PushPacket p = new PushPacket();
		p.setMethod(PushMethod.APPLY);
		p.setVersion(PushVersion.PUSH_1_1);
		ApplyRequest apply = new ApplyRequest(p);
		
		apply.setAppId(appId);
		apply.setAppSecret(appSecret);
		if(sessionId == null){
			sessionId = generateId();
		}
		apply.setSessionId(sessionId);
		
		session.a(apply);
	}
	
	@Override
	public void d( e session ) throws Exception {
		
	}

	@Override
	public void f( e session ) throws Exception {
	
	}

	@Override
    public void b( final e session, Object message ) throws Exception {
        // A null packet or header is ignored. An object that is not a ServerPacket fails the cast
        // and throws.
        ServerPacket packet = (ServerPacket)message;
        if(packet != null){
        	PushPacket pushPacket = packet.getPacket();
        	if(pushPacket != null){
        		PushMethod method = pushPacket.getMethod();
        		switch (method) {
				case KEEPALIVE:
						handleKeepAliveResponse(session,packet);
					break;
				case APPLY:
						handleApplyResponse(session,packet);
					break;
				case SENDMESSAGE:
						handleServerMessage(session,packet);
					break;
				// Other methods, such as ANNOUNCE, are dropped without notice.
				default:
					break;
				}
        	}
        }
    }

	@Override
	public void g( e session, Object message )
			throws Exception {

	}

	@Override
	public void c( e session, Throwable cause )
			throws Exception {
		// The handler does not close the session here; it only reports the cause.
		listener.onError(cause);
	}

	/**
	 * Sends a keep-alive on every call, whatever the status value.
	 */
	@Override
	public void e( e session, d status )
			throws Exception {
		//keep alive
		sendKeepAlive(session);
	}

	private void sendKeepAlive(e session) {
		// A null session is skipped instead of throwing.
		if(session != null){
			PushPacket p = new PushPacket();
			p.setMethod(PushMethod.KEEPALIVE);
			p.setVersion(PushVersion.PUSH_1_1);
			KeepAliveRequest reques = new KeepAliveRequest(p);
			session.a(reques);
		}
	}
}
