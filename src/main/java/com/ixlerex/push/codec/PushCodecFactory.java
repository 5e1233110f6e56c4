/*
 * Hands out a new PushEncoder and a new PushDecoder on each call, so no codec instance is shared
 * between sessions.
 */
package com.ixlerex.push.codec;

import org.apache.mina.core.session.e;
import org.apache.mina.filter.codec.d;
import org.apache.mina.filter.codec.f;
import org.apache.mina.filter.codec.i;

public class PushCodecFactory implements d{

	@Override
	public i a(e session) throws Exception {
		return new PushEncoder();
	}

	@Override
	public f b(e session) throws Exception {
		return new PushDecoder();
	}

}
