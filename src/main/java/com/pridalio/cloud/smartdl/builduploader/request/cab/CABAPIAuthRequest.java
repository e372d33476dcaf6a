/*
 * Checks a Toast access key and secret key against the CAB service for a given project. The
 * constructor reads the CAB settings once and joins the domain, service name and version into a
 * base URL. Each verification builds a GET URL under auth-keys/<accessKeyId>/authenticate with
 * query parameters and sends the secret in a header. The response body then goes to a header
 * check. Any failure along the way, whether HTTP, parsing or an unsuccessful result code, surfaces
 * as a CABException.
 */
package com.pridalio.cloud.smartdl.builduploader.request.cab;

import com.pridalio.cloud.smartdl.builduploader.configuration.BuildUploaderConfigurator;
import com.pridalio.cloud.smartdl.builduploader.constants.SmartDownloaderConstants;
import com.pridalio.cloud.smartdl.builduploader.credentials.ToastCredentials;
import com.pridalio.cloud.smartdl.builduploader.exception.CABException;
import com.pridalio.cloud.smartdl.builduploader.http.HttpClientFactory;
import com.pridalio.cloud.smartdl.builduploader.http.handler.HttpResponseHandler;
import com.pridalio.cloud.smartdl.builduploader.http.util.CommonUtils;
import com.pridalio.cloud.smartdl.builduploader.http.util.HttpRequestUtils;
import com.pridalio.cloud.smartdl.builduploader.model.CABProperties;
import com.pridalio.cloud.smartdl.builduploader.model.ToastCommonResponseHeader;

import hudson.util.Secret;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("unused")
public class CABAPIAuthRequest {
    private CABProperties cabProperties;
    private String cabDefaultURL;

    public CABAPIAuthRequest() {
        cabProperties = BuildUploaderConfigurator.getCabProperties();
        cabDefaultURL = String.join("/", cabProperties.getDomainAddress(), cabProperties.getServiceName(), cabProperties.getVersion());
    }

    /**
     * Verify if Toast API Authentication key is valid with CAB
     *
     * @param projectId       Project ID of Project to diagnose
     * @param toastCredentials Toast credentials to verify
     * @throws CABException When CAB response is failed, or other request error occurs.
     */
    public void verifyToastAPIAuthentication(String projectId, ToastCredentials toastCredentials) throws CABException {
        // The access key ID is placed into the path exactly as given, with no URL encoding here.
        String verifyToastAPI_URL = String.join("/", cabDefaultURL, "auth-keys", toastCredentials.getToastAccessKeyId(), "authenticate");

        try {
            // Add Verification Request URL parameters
            URIBuilder urlBuilder = new URIBuilder(verifyToastAPI_URL);
            urlBuilder.addParameter("userIp", CommonUtils.getHostAddress());
            // A fixed product ID is sent on every request, while projectId is passed
            // through from the caller unchanged.
            urlBuilder.addParameter("productId", SmartDownloaderConstants.SMARTDL_PRODUCT_ID);
            urlBuilder.addParameter("projectId", projectId);

            // Add Verification Request Header
            List<Header> headers = Arrays.asList(
                    new BasicHeader("X-TC-AUTHENTICATION", Secret.toString(toastCredentials.getToastSecretKey()))
            );

            // Create HttpRequest for CAB request
            HttpUriRequest request = HttpRequestUtils.createHttpUriRequest("GET", urlBuilder.toString(), headers);

            // Create HttpClient for HttpRequest exchange (Verify SSL with isHttpsProtocol() flag)
            CloseableHttpClient httpClient = HttpClientFactory.getCloseableHttpClient(CommonUtils.isHttpsProtocol(cabDefaultURL));

            // send CAB authentication verification request
            HttpResponse response = httpClient.execute(request);
            HttpResponseHandler httpResponseHandler = new HttpResponseHandler();
            // The entity returned by the handler is read fully into a string so that the common
            // header can be parsed from the body text.
            String strHttpEntity = EntityUtils.toString(httpResponseHandler.handleResponse(response));

            handleCABResponseHeader(strHttpEntity);
        } catch (Exception e) {
            // Every exception, including the CABException thrown by the header check, is rethrown
            // as a new CABException that carries only the message.
            throw new CABException(e.getMessage());
        }
    }

    /**
     * Parses the common header from the body and rejects the response unless isSuccessful is true;
     * the message reports the result code, the result message and the whole body.
     */
    private void handleCABResponseHeader(String httpEntity) throws CABException {
        try {
            ToastCommonResponseHeader toastCommonResponseHeader = ToastCommonResponseHeader.getToastCommonResponseHeader(httpEntity);
            if (false == toastCommonResponseHeader.isSuccessful()) {
                throw new CABException("[Smartdownloader Plugin][ERROR] CAB response is not successful. resultCode=" + toastCommonResponseHeader.getResultCode() + ", resultMessage=" + toastCommonResponseHeader.getResultMessage() + ", Result entity : " + httpEntity);
            }
        } catch (Exception e) {
            // Both a parse failure and the unsuccessful-result exception above end up here and are
            // rewrapped, so callers always see a CABException.
            throw new CABException(e.getMessage());
        }
    }

}
