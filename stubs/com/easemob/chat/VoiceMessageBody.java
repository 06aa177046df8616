// Stands in for the Easemob chat SDK's voice message body (not available here): a local sound
// file and its length in seconds.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
    private final String localUrl;
    private final int length;

    public VoiceMessageBody(File file, int length) {
        this.localUrl = file.getAbsolutePath();
        this.length = length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public int getLength() {
        return length;
    }
}
