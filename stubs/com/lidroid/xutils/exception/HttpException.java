// Stands for lidroid xUtils 2's HttpException: why a request failed (the message is never null).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
