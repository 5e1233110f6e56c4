/*
 * Opens and holds one MINA TCP connection to a push server, with a logging filter, the push codec
 * and a ClientServerHandler built from this object's credentials and MessageReceiver. start()
 * first tears down any earlier connector and session through stop(), then connects and waits for
 * the result. isAlive() combines connector state and session state. The connector and session are
 * static, so every instance shares and replaces the same pair, while start and stop lock only on
 * their own instance.
 */
package com.ixlerex.push.client;

import com.ixlerex.push.client.handler.ClientServerHandler;
import com.ixlerex.push.codec.PushProtocolCodecFactory;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public final class ClientServer {

    /**
     * Sets both MINA's read buffer and the socket receive buffer to 131072 bytes.
     */
    private static final int BUFFER_SIZE = 128 * 1024;
    /**
     * Given in seconds, as MINA's setIdleTime expects; after 30 seconds with no reads or writes,
     * the handler's sessionIdle sends a keep-alive.
     */
    private static final int IDLE_TIME = 30;// 心跳时间
    /**
     * In milliseconds; used as the connector timeout and as the bound on the wait in start().
     */
    public static final int CONNECT_TIMEOUT = 30 * 1000;// 连接超时
    private static IoSession session;
    private static SocketConnector connector = null;

    private String      appkey;
    private String      authCode;
    private String      clientid;
    private String      host;
    private int         port;
    private MessageReceiver receiver;

    /**
     * If clientid is null, the handler generates an id for each connection, but getClientId still
     * returns the value passed here.
     */
    public ClientServer(String host, int port, String authCode, String appkey, String clientid,
                        MessageReceiver receiver) {
        this.appkey = appkey;
        this.authCode = authCode;
        this.clientid = clientid;
        this.host = host;
        this.port = port;
        this.receiver = receiver;

    }

    /**
     * Releases an earlier connection first, then blocks up to CONNECT_TIMEOUT for the new one. If
     * the connect fails the connector is disposed, and isAlive() then reports false.
     */
    public synchronized void start() {
        stop();
        connector = new NioSocketConnector();
        connector.setConnectTimeoutMillis(CONNECT_TIMEOUT);
        connector.getFilterChain().addLast("logger", new LoggingFilter());
        connector.getFilterChain().addLast("codec",
                new ProtocolCodecFilter(new PushProtocolCodecFactory()));
        connector.setHandler(new ClientServerHandler(appkey, authCode, clientid, receiver, this));
        connector.getSessionConfig().setReadBufferSize(BUFFER_SIZE);
        connector.getSessionConfig().setReceiveBufferSize(BUFFER_SIZE);
        connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDLE_TIME);
        connector.getSessionConfig().setReuseAddress(true);

        ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
        // If the wait ends before the future completes, neither branch below runs and the
        // connector is not disposed.
        future.awaitUninterruptibly(CONNECT_TIMEOUT);
        if (future.isDone()) {
            if (!future.isConnected()) {
                connector.dispose();
            } else {
                // On a failed connect session is left as it was; isAlive() checks
                // isConnected() before trusting it.
                session = future.getSession();
            }
        }
    }

    public synchronized void stop() {
        if (connector != null) {
            if (session != null) {
                // close(true) closes at once without flushing queued writes, and the field is not
                // cleared afterwards.
                session.close(true);
            }
            if (!connector.isDisposed()) {
                connector.dispose();
            }
        }
    }

    /**
     * True only when the shared connector is undisposed and active and the shared session is still
     * connected.
     */
    public boolean isAlive() {
        return connector != null && !connector.isDisposed() && connector.isActive()
                && session != null && session.isConnected();
    }

    public String getClientId(){
        return clientid;
    }

}
