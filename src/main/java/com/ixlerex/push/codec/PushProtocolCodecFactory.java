/*
 * Gives the codec filter a new ResponseDecoder and RequestEncoder on each call, so incoming bytes
 * become Response objects and outgoing Request objects become bytes.
 */
package com.ixlerex.push.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class PushProtocolCodecFactory implements ProtocolCodecFactory {

    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return new ResponseDecoder();
    }

    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return new RequestEncoder();
    }
}
