/*
 * Turns received bytes into packets framed as an 8-byte header followed by a body whose size the
 * header gives, using PacketCodec for both parts.
 */
package com.ixlerex.push.codec;

import com.ixlerex.push.protocol.packet.PushPacket;
import com.ixlerex.push.protocol.response.PacketCodec;

import org.apache.mina.core.a.b_2;
import org.apache.mina.core.session.e;
import org.apache.mina.filter.codec.c_2;
import org.apache.mina.filter.codec.h;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushDecoder extends c_2 {
	private static final Logger logger = LoggerFactory.getLogger(PushDecoder.class);
	@Override
	protected boolean d(e session, b_2 buffer,
			h out) throws Exception {
		 Logger _logger = logger;
		 _logger.debug("buffer={}",buffer.l());
		 if (buffer.y() > 0) {
			 buffer.q();
		     // Example: with y() at 5, the header cannot be read, so z() is called and false is
		     // returned with nothing emitted.
		     if(8 > buffer.y() ){
		    	logger.warn("接收数据长度有问题,接收新数据，以拼凑成完整数据");
		    	buffer.z();
		    	return false;
		     }
		     byte[] b = new byte[8];
		     buffer.i(b);
		     PushPacket entity =  PacketCodec.decodeHeader(b);
		     // Example: a header giving 20 body bytes while y() is 12 emits no packet and returns
		     // false.
		     if(entity.getLength() > buffer.y()){
		    	logger.warn("接收数据长度有问题,接收新数据，以拼凑成完整数据");
		    	buffer.z();
		    	return false;
		     }
		     
		     byte[] _b = new byte[entity.getLength()];
		     buffer.j(_b, 0, entity.getLength());
		     
		     out.a(PacketCodec.decodePacket(entity, _b));
		     if( buffer.y() > 0 ){
		    	logger.warn("粘包，继续处理.....................");
		    	return true;
		     }
		 }
		return false;
	}
}
