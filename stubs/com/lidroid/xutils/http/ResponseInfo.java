// Stands for lidroid xUtils 2's ResponseInfo: the answer's body in result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
