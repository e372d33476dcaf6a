/*
 * Reports upload outcomes to a LogNCrash HTTP logging endpoint as fire-and-forget JSON posts. The
 * constructor reads configuration once and builds the endpoint URL. loggingFileUploadResult turns
 * an appkey, service name and success flag into a one-line message, adds fixed project, version
 * and source fields, and passes it to sendLogMessage. Sending never throws: any failure is printed
 * and dropped, so logging cannot interrupt the caller.
 */
package com.pridalio.cloud.smartdl.builduploader.request.logncrash;

import com.google.gson.Gson;
import com.pridalio.cloud.smartdl.builduploader.configuration.BuildUploaderConfigurator;
import com.pridalio.cloud.smartdl.builduploader.constants.BuildUploaderConstants;
import com.pridalio.cloud.smartdl.builduploader.constants.LogNCrashConfiguration;
import com.pridalio.cloud.smartdl.builduploader.http.HttpClientFactory;
import com.pridalio.cloud.smartdl.builduploader.http.util.CommonUtils;
import com.pridalio.cloud.smartdl.builduploader.http.util.HttpRequestUtils;
import com.pridalio.cloud.smartdl.builduploader.model.LogNCrashProperties;
import com.pridalio.cloud.smartdl.builduploader.model.SendLogMessageRequest;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHeader;

public class LogNCrashRequest {
    private LogNCrashProperties logNCrashProperties;
    private String logNCrashURL;

    public LogNCrashRequest() {
        logNCrashProperties = BuildUploaderConfigurator.getLogNCrashProperties();
        logNCrashURL = String.join("/", logNCrashProperties.getDomainAddress(), logNCrashProperties.getVersion(), "log");

    }

    public void loggingFileUploadResult(String appkey, String serviceName, boolean result) {
        // A false result produces, for example, "[SmartDL Uploader] Appkey = abc, ServiceName =
        // svc, Result = Fail".
        String resultLogMessage = "[SmartDL Uploader] "
                + "Appkey = " + appkey
                + ", "
                + "ServiceName = " + serviceName
                + ", "
                + "Result = " + ((true == result) ? "Success" : "Fail");

        SendLogMessageRequest sendLogMessageRequest = new SendLogMessageRequest();
        // The project name is the configured LogNCrash appkey rather than the appkey argument,
        // which appears only inside the message body.
        sendLogMessageRequest.setProjectName(logNCrashProperties.getAppkey());
        sendLogMessageRequest.setProjectVersion(BuildUploaderConstants.getVersion());
        sendLogMessageRequest.setLogVersion(logNCrashProperties.getVersion());
        sendLogMessageRequest.setBody(resultLogMessage);
        sendLogMessageRequest.setLogSource(LogNCrashConfiguration.LOG_SOURCE);
        sendLogMessageRequest.setLogType(LogNCrashConfiguration.LOG_TYPE);

        /* process LogNCrash http logging API always no matter result of process*/
        sendLogMessage(sendLogMessageRequest);
    }

    /**
     * Serializes the request with Gson and posts it. The response is neither read nor checked, so
     * a rejected log looks the same as an accepted one.
     */
    public void sendLogMessage(SendLogMessageRequest sendLogMessageRequest) {
        /* process LogNCrash http logging API always no matter result of process*/
        try {
            // Prepare HttpEntity for LogNCrash logging request
            HttpEntity reqHttpEntity = new StringEntity(new Gson().toJson(sendLogMessageRequest),
                    ContentType.create("application/json"));

            // Add Headers
            List<Header> headers = Arrays.asList(
                    new BasicHeader("Content-Type", "application/json")
            );

            // Create HttpRequest for LogNCrash logging request
            HttpUriRequest request = HttpRequestUtils.createHttpUriRequest("POST", logNCrashURL, headers, reqHttpEntity);

            // Create HttpClient for HttpRequest exchange (Verify SSL with isHttpsProtocol() flag)
            CloseableHttpClient httpClient = HttpClientFactory.getCloseableHttpClient(CommonUtils.isHttpsProtocol(logNCrashURL));

            // Send LogNCrash logging request
            httpClient.execute(request).close();
        } catch (Exception e) {
            // Failures go only to standard error, and nothing reaches the caller.
            e.printStackTrace();
        }
    }
}
