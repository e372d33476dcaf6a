/*
 * Builds Apache HttpClient requests from a method name and a URI through RequestBuilder, in three
 * forms: bare, with extra headers, and with headers plus a body entity. Headers are added to the
 * request after it is built.
 */
package com.pridalio.cloud.smartdl.builduploader.http.util;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;

public class HttpRequestUtils {

    public static HttpUriRequest createHttpUriRequest(String method, String uri) throws Exception {

        HttpUriRequest request = RequestBuilder
                .create(method)
                .setUri(uri)
                .build();
        return request;
    }

    public static HttpUriRequest createHttpUriRequest(String method, String uri, List<Header> headers)
            throws Exception {

        HttpUriRequest request = RequestBuilder
                .create(method)
                .setUri(uri)
                .build();
        // Headers are appended one at a time in list order, so a repeated name yields repeated
        // headers instead of replacing earlier ones. A null list throws NullPointerException.
        headers.stream().forEach((Header header) -> {
            request.addHeader(header);
        });
        return request;
    }

    public static HttpUriRequest createHttpUriRequest(String method, String uri, List<Header> headers, HttpEntity httpEntity)
            throws Exception {

        // The entity is set on the builder before build, so the built request carries it as its
        // body.
        HttpUriRequest request = RequestBuilder
                .create(method)
                .setUri(uri)
                .setEntity(httpEntity)
                .build();
        headers.stream().forEach((Header header) -> {
            request.addHeader(header);
        });
        return request;
    }
}
