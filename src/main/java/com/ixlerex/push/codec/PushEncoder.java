/*
 * Writes each outgoing EncodablePacket's toBytes output, unchanged, into a fresh buffer and adds
 * no framing of its own.
 */
package com.ixlerex.push.codec;

import com.ixlerex.push.protocol.request.EncodablePacket;

import org.apache.mina.core.a.b_2;
import org.apache.mina.core.session.e;
import org.apache.mina.filter.codec.j;
import org.apache.mina.filter.codec.k;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushEncoder extends j {
	private static final Logger logger = LoggerFactory.getLogger(PushEncoder.class);
	@Override
	public void b(e session, Object message, k out)
			throws Exception {
		 EncodablePacket pPacket = (EncodablePacket)message;
         Logger _logger = logger;
         // PushDecoder can only read these bytes if they start with the 8-byte header that
         // PacketCodec.decodeHeader parses.
         byte[] b = pPacket.toBytes();
         _logger.debug("send push server message  length={}", b.length);
	     b_2 buf = b_2.b(b.length, false);
	     buf.x(b);
	     buf.f();
	     out.a(buf);
	}

}
