// Stands in for the Easemob chat SDK's image message body (not available here): a local picture file.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
    private final String localUrl;

    public ImageMessageBody(File file) {
        this.localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
