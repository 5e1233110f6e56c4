/*
 * Drives the push protocol over a MINA session. When a session is created it writes an apply
 * request with the app key, auth code and client id. On each idle event it writes a keep-alive
 * request. Decoded responses are routed by their header's method to MessageReceiver callbacks. For
 * pushed messages, the name/value pairs are gathered into a map and receive() is called, and then
 * an announce request is written back.
 */
package com.ixlerex.push.client.handler;

import com.ixlerex.push.client.ClientServer;
import com.ixlerex.push.client.MessageReceiver;
import com.ixlerex.push.protocol.MessageType;
import com.ixlerex.push.protocol.PushMethod;
import com.ixlerex.push.protocol.PushVersion;
import com.ixlerex.push.protocol.header.Header;
import com.ixlerex.push.protocol.request.Announce;
import com.ixlerex.push.protocol.request.ApplyRequest;
import com.ixlerex.push.protocol.request.KeepAliveRequest;
import com.ixlerex.push.protocol.response.ApplyResponse;
import com.ixlerex.push.protocol.response.Dict;
import com.ixlerex.push.protocol.response.KeepAliveResponse;
import com.ixlerex.push.protocol.response.Response;
import com.ixlerex.push.protocol.response.SendMessageResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public final class ClientServerHandler extends IoHandlerAdapter {
    private String appkey;
    private String authCode;
    private MessageReceiver receiver;
    private String clientid;
    ClientServer clientServer;

    public ClientServerHandler(String appkey, String authCode, String clientid,
                               MessageReceiver receiver, ClientServer clientServer) {
        this.appkey = appkey;
        this.authCode = authCode;
        this.receiver = receiver;
        this.clientid = clientid;
        this.clientServer = clientServer;
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        receiver.exceptionCaught(cause);
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        // The cast relies on ResponseDecoder, which writes only Response objects to the chain.
        Response response = (Response) message;
        if (response != null ) {
            Header header = response.getHeader();
            if (header != null ) {
                PushMethod method = header.getMethod();
                // Only KEEPALIVE, APPLY and SENDMESSAGE are handled; responses with any other
                // method are dropped silently.
                switch (method) {
                    case KEEPALIVE:
                        this.onKeepAliveResponse(session, response);
                        break;
                    case APPLY:
                        this.onApplyResponse(session, response);
                        break;
                    case SENDMESSAGE:
                        this.onSendMessageResponse(session, response);
                        break;
                }
            }

        }

    }

    private void onSendMessageResponse(IoSession session, Response response) {
        SendMessageResponse smr = (SendMessageResponse) response;
        Header header = smr.getHeader();
        if(smr != null){
            // If two dicts share a name, HashMap.put keeps the later value; if there are no dicts,
            // receive() gets an empty map.
            Map<String,String> dicts = new HashMap<>();
            List<Dict> ds = smr.getDicts();
            if(ds != null){
              for(Dict dict : ds){
                  dicts.put(dict.getName(), dict.getValue());
              }
            }
            receiver.receive(dicts, smr.getTitle(), smr.getContent());
            // The announce is sent only if the incoming message had a header, but it uses a fresh
            // header with message type REQUEST and does not copy fields from the incoming one.
            if(header != null){
                Header h = new Header();
                h.setMessageType(MessageType.REQUEST);
                h.setMethod(PushMethod.ANNOUNCE);
                h.setVersion(PushVersion.PUSH_1_1);
                Announce announce = new Announce(h);
                session.write(announce);
            }
        }
    }

    private void onApplyResponse(IoSession session, Response response) {
        ApplyResponse ar = (ApplyResponse) response;
        if(ar != null){
            receiver.applyReturn(ar.getStatusCode());
        }
    }

    private void onKeepAliveResponse(IoSession session, Response response) {
        KeepAliveResponse kar = (KeepAliveResponse) response;
        if(kar != null){
            receiver.keepAliveReturn(kar.getStatusCode());
        }
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {

    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {

    }

    /**
     * Runs once for each new connection, so every start() applies again with the stored
     * credentials.
     */
    @Override
    public void sessionCreated(IoSession session) throws Exception {
        Header header=new Header();
        header.setMethod(PushMethod.APPLY);
        header.setVersion(PushVersion.PUSH_1_1);
        ApplyRequest request = new ApplyRequest(header);
        request.setAppkey(appkey);
        request.setAuthCode(authCode);
        // The generated id is stored in this handler, and start() builds a new handler each time,
        // so with a null id each start() applies with a new id.
        if(clientid == null)clientid=random();
        request.setClientId(clientid);
        session.write(request);
    }

    /**
     * The status is not checked; the connector configures BOTH_IDLE, so this fires after IDLE_TIME
     * seconds without reads or writes.
     */
    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        sendKeepAliveRequest(session);

    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {

    }

    private void sendKeepAliveRequest(IoSession session) {
        if (session != null) {
            Header header = new Header();
            header.setMethod(PushMethod.KEEPALIVE);
            header.setVersion(PushVersion.PUSH_1_1);
            KeepAliveRequest request = new KeepAliveRequest(header);
            session.write(request);
        }
    }
    /**
     * A UUID string has 36 characters including 4 hyphens; removing them leaves 32 uppercase hex
     * characters.
     */
    private String random(){
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
