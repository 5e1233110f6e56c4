/*
 * Keeps one connector and its session to a push server. connect builds a fresh connector with
 * logger and codec filters and attaches a PushClientHandler that carries the app credentials, the
 * device ID and the listener. It then waits up to 30 seconds for the connection. isConnected and
 * disconnect read the same two fields, and connect and disconnect are synchronized so they cannot
 * interleave.
 */
package com.ixlerex.push.client;

import c.a.a.a.a.e;
import c.a.a.a.a.g.c_2;

import com.ixlerex.push.client.handler.PushClientHandler;
import com.ixlerex.push.codec.PushCodecFactory;

import java.net.InetSocketAddress;

import org.apache.mina.core.c.b_2;
import org.apache.mina.core.session.d;
import org.apache.mina.filter.logging.a_2;

public final class PushClient {
	private String appId;
	private String appSecret;
	private String deviceId;
	private  String host;
	private int port;
	private PushListener listener;
	private e connector;
	private org.apache.mina.core.session.e session;
	
	public PushClient(String host,int port,String appSecret,String appId,String deviceId,PushListener listener) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.deviceId = deviceId;
		this.host = host;
		this.port = port;
		this.listener = listener;
	}
	
	public String getDeviceId(){
		return deviceId;
	}
	
	/**
	 * Returns true only when a connector exists, its f() is false, isActive() is true, and the
	 * stored session is non-null and connected.
	 */
	public boolean isConnected(){
		if(connector == null){
			return false;
		}
		
		if(connector.f()){
			//connector 已经dispose了。
			return false;
		}else{
			if(!connector.isActive()){
				 //connector isActive 不激活
				return false;
			}else{
				if(session == null || !session.isConnected()){
					//session 没有连接上。
					return false;
				}else{
					return true;
				}
			}
		}
	}
	
	public synchronized void connect(){
		// Calling disconnect first releases any previous connector before the field is replaced by
		// a new one.
		disconnect();
		connector = new c_2();
		connector.i(30*1000L);
		
		//添加LOGger拦截器
        connector.b()
        	.b( "logger", new a_2());
        
        //添加编码拦截器
        connector.b()
        	.b( "codec", new org.apache.mina.filter.codec.e(
                    new PushCodecFactory()));
        
        //添加自定义处理接弊
        connector.k(new PushClientHandler(this.appId,this.appSecret,this.deviceId,this.listener,this));
        //设置读取数据的缓冲区大小
        connector.c().v(128*1024);
        //设置写出数据的缓冲区大小
        connector.c().g(128*1024);
        connector.c().B(d.c, 30); 
        connector.c().a(true);
        
        b_2 con = connector.a(new InetSocketAddress(host, port));
        
        con.e(30*1000L);//CONNECT_TIMEOUT
        
        // When the future is not done after the 30-second wait, the method returns and leaves
        // session unchanged.
        if (con.isDone()) {
            if(!con.isConnected()){
            	connector.dispose();
            	return;
            }
            session = con.a();
       }
	}
	
	public synchronized void disconnect(){
		if(connector != null){
			if(session != null){
				session.c(true);
			}
	
			if(!connector.f()){
				connector.dispose();
			}
		}
	}
}
