// Stands for lidroid xUtils 2's HttpRequest; the app names only its HttpMethod.POST.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
