// Stands for the IM SDK's EMCallBack (com.hyphenate): the result of a login, logout or message send
// in the in-process IM replacement (see chat/EMClient).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
