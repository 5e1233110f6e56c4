/*
 * Splits incoming bytes into frames made of an 8-byte header and a body whose length that header
 * gives, and turns each complete frame into a Response. When data is partial, the buffer is
 * rewound to the mark and CumulativeProtocolDecoder keeps the bytes until more arrive.
 */
package com.ixlerex.push.codec;

import com.ixlerex.push.protocol.header.Header;
import com.ixlerex.push.protocol.response.Response;
import com.ixlerex.push.protocol.response.ResponseFactory;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseDecoder extends  CumulativeProtocolDecoder{
    private static final Logger logger = LoggerFactory.getLogger(ResponseDecoder.class);

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        boolean hasMore = false;
        logger.debug("buffer={}",in.getHexDump());
        int state = 0 ;
        Response response = null;
        Header header = null;
        if(in.remaining() >0){
            in.mark();
            // With fewer than 8 bytes the header cannot be parsed, so the buffer is rewound and
            // false is returned to wait for more data.
            if(8 > in.remaining()) {
                logger.warn("接收数据长度有问题,接收新数据，以拼凑成完整数据");
                in.reset();
            }else {
                byte[] sizeBytes=new byte[8];
                in.get(sizeBytes);
                if(state == 0){
                    header = ResponseFactory.createResponseHeader(sizeBytes);
                }
                if(header.getBodyLength() > in.remaining()){
                    logger.warn("接收数据长度有问题,接收新数据，以拼凑成完整数据");
                    // The reset goes back to before the header, so the header is parsed again when
                    // the rest of the body arrives.
                    in.reset();
                } else {
                        byte[] bytes=  new byte[header.getBodyLength()];
                        in.get(bytes, 0, header.getBodyLength());
                        response = ResponseFactory.createResponse(header, bytes);
                        out.write(response);
                        if(in.remaining() > 0){
                            logger.warn("粘包，继续处理.....................");
                            // Returning true makes CumulativeProtocolDecoder call doDecode again
                            // on the leftover bytes. For example, 33 bytes holding frames of 8+12
                            // and 8+5: the first call consumes 20, 13 remain, and the second call
                            // decodes them.
                            hasMore = true;
                        }

                    }
            }
        }
        return hasMore;
    }

}
