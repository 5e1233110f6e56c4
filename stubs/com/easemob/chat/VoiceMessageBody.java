/* Stand-in for the Easemob IM SDK's VoiceMessageBody: a voice message's body (its file, length and remote address). */
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {

    final File file;
    final int length;
    String remoteUrl;

    public VoiceMessageBody(File file, int length) {
        this.file = file;
        this.length = length;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
