/*
 * Serializes each outgoing Request by taking its own byte form and writing those bytes as one
 * buffer; this class adds no framing.
 */
package com.ixlerex.push.codec;

import com.ixlerex.push.protocol.request.Request;
import com.ixlerex.push.util.HexEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestEncoder extends ProtocolEncoderAdapter {
    private static final Logger logger = LoggerFactory.getLogger(RequestEncoder.class);
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
        Request request = (Request) message;
        byte[] bs = request.getBytes();
        logger.debug("send push server message  b=\n{}", HexEncoder.toHex(bs));
        IoBuffer buffer = IoBuffer.allocate(bs.length,false);
        buffer.put(bs);
        // flip sets the limit to the bytes written and the position to zero; without it,
        // remaining() would be zero and nothing would be sent.
        buffer.flip();
        out.write(buffer);
    }
}
