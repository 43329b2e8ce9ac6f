// Stands for the IM SDK's message body (com.hyphenate.chat.EMMessageBody) in the in-process IM
// replacement.
package com.hyphenate.chat;

import java.io.Serializable;

public abstract class EMMessageBody implements Serializable {
    /** The file a voice or image body sends; null for text. */
    final String localUrl;

    EMMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }
}
