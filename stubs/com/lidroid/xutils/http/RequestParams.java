// Stands for lidroid xUtils 2's RequestParams: headers and form fields, every pair kept in the
// order added (a name added twice is sent twice).
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    final List<String[]> headers = new ArrayList<>();
    final List<String[]> bodyParams = new ArrayList<>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }
}
