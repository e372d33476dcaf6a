package com.pridalio.cloud.smartdl.builduploader.http.handler;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Hands on the entity of a 2xx response; any other status is consumed and thrown as an
 * HttpResponseException, which each caller turns into its own exception.
 */
public class HttpResponseHandler implements ResponseHandler<HttpEntity> {

    @Override
    public HttpEntity handleResponse(HttpResponse response) throws IOException {
        StatusLine statusLine = response.getStatusLine();
        if (statusLine.getStatusCode() < 200 || statusLine.getStatusCode() >= 300) {
            EntityUtils.consume(response.getEntity());
            throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
        }
        return response.getEntity();
    }
}
