/*
 * Client for the Smart Downloader web API. The constructor builds a base URL once from configured
 * properties plus the downloader's appkey and service name, and the URL scheme decides whether an
 * HTTPS client is used. Each call then appends an API path, sends the request with the user id
 * header, reads the body, checks the common result header and parses the JSON into a model. The
 * three state-change methods share one private sender that differs only by state code, and any
 * failure is rethrown as SmartDownloaderException.
 */
package com.pridalio.cloud.smartdl.builduploader.request.smartdownloader;

import com.google.gson.Gson;
import com.pridalio.cloud.smartdl.builduploader.configuration.BuildUploaderConfigurator;
import com.pridalio.cloud.smartdl.builduploader.constants.SmartDownloaderApi;
import com.pridalio.cloud.smartdl.builduploader.constants.SmartDownloaderConstants;
import com.pridalio.cloud.smartdl.builduploader.exception.SmartDownloaderException;
import com.pridalio.cloud.smartdl.builduploader.http.HttpClientFactory;
import com.pridalio.cloud.smartdl.builduploader.http.handler.HttpResponseHandler;
import com.pridalio.cloud.smartdl.builduploader.http.util.CommonUtils;
import com.pridalio.cloud.smartdl.builduploader.http.util.HttpRequestUtils;
import com.pridalio.cloud.smartdl.builduploader.model.GetStorageInfoResponse;
import com.pridalio.cloud.smartdl.builduploader.model.ObjectStorage;
import com.pridalio.cloud.smartdl.builduploader.model.ObjectStorageToken;
import com.pridalio.cloud.smartdl.builduploader.model.ResourceStateCode;
import com.pridalio.cloud.smartdl.builduploader.model.SetServiceStateRequest;
import com.pridalio.cloud.smartdl.builduploader.model.SmartDownloader;
import com.pridalio.cloud.smartdl.builduploader.model.SmartDownloaderProperties;
import com.pridalio.cloud.smartdl.builduploader.model.ToastCommonResponseHeader;
import com.pridalio.cloud.smartdl.builduploader.model.UploadIgnoreFileListResponse;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class SmartDownloaderRequest {

	/**
	 * Field initializers run before the constructor body, so these properties are already loaded
	 * when makeDefaultUrl is called from the constructor.
	 */
	private SmartDownloaderProperties smartDownloaderProperties = BuildUploaderConfigurator.getSmartDownloaderProperties();
	private String smartDownloaderDefaultURL;
	private boolean useHttps;
	private SmartDownloader smartDownloader;

	public SmartDownloaderRequest(SmartDownloader smartDownloader) {
		this.smartDownloader = smartDownloader;
		smartDownloaderDefaultURL = makeDefaultUrl(smartDownloader);
		// Must follow the URL assignment, because the HTTP or HTTPS choice is read from the scheme
		// of the URL just built.
		useHttps = CommonUtils.isHttpsProtocol(smartDownloaderDefaultURL);
	}

	public ObjectStorage getObjectStorageInfo() throws SmartDownloaderException {

		try {
			String getObjectStorageInfoURL = smartDownloaderDefaultURL + SmartDownloaderApi.getObjectStorageInfo.getValue();

			List<Header> headers = Arrays.asList(
				new BasicHeader("TC-user_id", smartDownloader.getToastCredentials().getToastUserId()));

			HttpUriRequest request = HttpRequestUtils.createHttpUriRequest(SmartDownloaderApi.getObjectStorageInfo.getKey(),
				getObjectStorageInfoURL, headers);

			// The client variant comes from useHttps, which is fixed at construction, so every
			// call on one instance uses the same kind of client.
			HttpResponse response = HttpClientFactory.getCloseableHttpClient(useHttps).execute(request);

			// The body is read into a String once, because it is used twice: first for the
			// result-header check, then for Gson parsing.
			String responseBody = EntityUtils.toString(new HttpResponseHandler().handleResponse(response));

			// The success check runs before parsing, so a failed result is raised with its code
			// and message instead of yielding a storage object built from empty fields.
			handleSmartDLResponseHeader(responseBody);

			GetStorageInfoResponse getStorageInfoResponse = new Gson().fromJson(responseBody, GetStorageInfoResponse.class);

			// The token pairs the id with its expire time, and it is nested inside the storage
			// object beside the account and origin container name.
			ObjectStorageToken objectStorageToken = new ObjectStorageToken(getStorageInfoResponse.getTokenId(), getStorageInfoResponse.getExpireTime());
			ObjectStorage objectStorageInfo = new ObjectStorage(getStorageInfoResponse.getAccount(), getStorageInfoResponse.getOriginContainerName(), objectStorageToken);

			return objectStorageInfo;

		} catch (Exception e) {
			// Every exception is caught here, including the one thrown by the header check, so its
			// message ends up nested inside this prefix.
			throw new SmartDownloaderException("Failed to get ObjectStorageInfo. error [" + e.getMessage() + "]");
		}

	}

	public void setServiceStateToUploadStart(String originContainerName) throws SmartDownloaderException {
		setServiceState(ResourceStateCode.RESOURCE_UPLOADING.getCode(), originContainerName);
	}

	public void setServiceStateToUploadFail(String originContainerName) throws SmartDownloaderException {
		setServiceState(ResourceStateCode.UPLOAD_FAIL.getCode(), originContainerName);
	}

	public void setServiceStateToUploadComplete(String originContainerName) throws SmartDownloaderException {
		setServiceState(ResourceStateCode.UPLOAD_COMPLETE.getCode(), originContainerName);
	}

	public List<String> getUploadIgnoreFileList() throws SmartDownloaderException {

		try {
			// Same request, check and parse sequence as getObjectStorageInfo, differing only in
			// the API path and the response model.
			String getUploadIgnoreFileListURL = smartDownloaderDefaultURL + SmartDownloaderApi.getUploadIngoreFileList.getValue();

			List<Header> headers = Arrays.asList(
				new BasicHeader("TC-user_id", smartDownloader.getToastCredentials().getToastUserId()));

			HttpUriRequest request = HttpRequestUtils.createHttpUriRequest(SmartDownloaderApi.getUploadIngoreFileList.getKey(),
				getUploadIgnoreFileListURL, headers);

			HttpResponse response = HttpClientFactory.getCloseableHttpClient(useHttps).execute(request);

			String responseBody = EntityUtils.toString(new HttpResponseHandler().handleResponse(response));

			handleSmartDLResponseHeader(responseBody);

			UploadIgnoreFileListResponse uploadIgnoreFileListResponse = new Gson().fromJson(responseBody, UploadIgnoreFileListResponse.class);

			return uploadIgnoreFileListResponse.getFileList();

		} catch (Exception e) {
			throw new SmartDownloaderException("Failed to get upload ignore file list. error [" + e.getMessage() + "]");
		}
	}

	private void setServiceState(int serviceStateCode, String originContainerName) throws SmartDownloaderException {

		try {
			String setServiceStateURL = smartDownloaderDefaultURL + SmartDownloaderApi.changeServiceState.getValue();

			SetServiceStateRequest setServiceStateRequest = new SetServiceStateRequest(serviceStateCode);

			// The body is the JSON form of a request holding only the state code, and the content
			// type is set both on the entity and as an explicit header.
			HttpEntity requestEntity = new StringEntity(new Gson().toJson(setServiceStateRequest), ContentType.create("application/json"));

			List<Header> headers = Arrays.asList(
				new BasicHeader("Content-Type", "application/json"),
				new BasicHeader("TC-user_id", smartDownloader.getToastCredentials().getToastUserId()));

			HttpUriRequest request = HttpRequestUtils.createHttpUriRequest(SmartDownloaderApi.changeServiceState.getKey(),
				setServiceStateURL, headers, requestEntity);

			HttpResponse response = HttpClientFactory.getCloseableHttpClient(useHttps).execute(request);
			String responseBody = EntityUtils.toString(new HttpResponseHandler().handleResponse(response));

			// The response carries no data needed here; it is read only to check that the state
			// change succeeded.
			handleSmartDLResponseHeader(responseBody);

		} catch (Exception e) {
			throw new SmartDownloaderException("Failed to set ServiceState. error [" + e.getMessage() + "]");
		}

	}

	/**
	 * The parameter holds the response body text, not an HTTP header. The catch wraps its own
	 * not-successful exception again, keeping only its message, so a failed state change surfaces
	 * as "Failed to set ServiceState. error [WebConsole response is not successful.
	 * resultCode=..., resultMessage=...]".
	 */
	private void handleSmartDLResponseHeader(String httpEntity) throws SmartDownloaderException {

		try {
			ToastCommonResponseHeader toastCommonResponseHeader = ToastCommonResponseHeader.getToastCommonResponseHeader(httpEntity);

			if(false == toastCommonResponseHeader.isSuccessful()) {
				throw new SmartDownloaderException("WebConsole response is not successful. resultCode=" + toastCommonResponseHeader.getResultCode()
					+ ", resultMessage=" + toastCommonResponseHeader.getResultMessage());
			} else {
				return;
			}
		} catch (Exception e) {
			throw new SmartDownloaderException(e.getMessage());
		}
	}

	private String makeDefaultUrl(SmartDownloader smartDownloader) {
		// String.join puts "/" only between the nine parts, giving domain/service/version/external
		// delimiter/API version/appkey delimiter/appkey/service delimiter/service name. A part
		// that already ends in "/" would produce a double slash.
		return String.join("/", smartDownloaderProperties.getDomainAddress(), smartDownloaderProperties.getServiceName(),
			smartDownloaderProperties.getVersion(), SmartDownloaderConstants.EXTERNAL_DELIMETER,
			SmartDownloaderConstants.EXTERNAL_API_VERSION, SmartDownloaderConstants.APPKEY_DELIMETER, smartDownloader.getAppkey(), SmartDownloaderConstants.SERVICE_DELIMETER, smartDownloader.getServiceName());
	}

}
