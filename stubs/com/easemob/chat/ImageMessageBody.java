/* Stand-in for the Easemob IM SDK's ImageMessageBody: an image message's body. */
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {

    public ImageMessageBody() {
    }
}
