// Stands for the IM SDK's image body (com.hyphenate.chat.EMImageMessageBody) in the in-process IM
// replacement: the picture's file on this device (no upload, so there is no remote copy).
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {
    public EMImageMessageBody(File imageFile) {
        super(imageFile.getPath());
    }

    public String getLocalUrl() {
        return localUrl;
    }

    @Override
    public String toString() {
        return "image:" + localUrl;
    }
}
