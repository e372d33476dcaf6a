/*
 * Clears out an object storage container for a build and uploads a build's workspace files into it
 * over HTTP. Both flows build their requests through two helpers that attach an auth token header.
 * When the cached token is near expiry, the helpers first fetch a fresh object storage record from
 * the smart downloader service. Clearing lists the container's object names, following
 * marker-based paging when the count exceeds the per-call maximum, and deletes each name in
 * parallel on a fixed thread pool. Uploading walks the build directory tree, skips names on the
 * service-supplied ignore list and PUTs each file concurrently; success requires every future to
 * return true.
 */
package com.pridalio.cloud.smartdl.builduploader.request.objectstorage;

import com.gargoylesoftware.htmlunit.HttpMethod;
import com.pridalio.cloud.smartdl.builduploader.configuration.BuildUploaderConfigurator;
import com.pridalio.cloud.smartdl.builduploader.constants.ObjectStorageConstants;
import com.pridalio.cloud.smartdl.builduploader.exception.ObjectStorageException;
import com.pridalio.cloud.smartdl.builduploader.exception.SmartDownloaderException;
import com.pridalio.cloud.smartdl.builduploader.http.HttpClientFactory;
import com.pridalio.cloud.smartdl.builduploader.http.handler.HttpResponseHandler;
import com.pridalio.cloud.smartdl.builduploader.http.util.CommonUtils;
import com.pridalio.cloud.smartdl.builduploader.http.util.HttpRequestUtils;
import com.pridalio.cloud.smartdl.builduploader.model.ObjectStorage;
import com.pridalio.cloud.smartdl.builduploader.model.ObjectStorageProperties;
import com.pridalio.cloud.smartdl.builduploader.model.ObjectStorageToken;
import com.pridalio.cloud.smartdl.builduploader.model.SmartDownloader;
import com.pridalio.cloud.smartdl.builduploader.request.smartdownloader.SmartDownloaderRequest;

import hudson.FilePath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-instance state: the object storage record, which is replaced on token refresh, the
 * derived base URL and a thread pool sized to the processor count.
 */
public class ObjectStorageRequestImpl implements ObjectStorageRequest {
    private static final Logger log = LoggerFactory.getLogger(ObjectStorageRequestImpl.class);

    /**
     * Current object storage record; getObjectStorageToken replaces it under the instance lock
     * when its token is about to expire.
     */
    private ObjectStorage objectStorage;
    private SmartDownloaderRequest smartDownloaderRequest;
    /**
     * Build console output that receives the progress and error messages.
     */
    private PrintStream logger;
    private HttpResponseHandler httpResponseHandler = new HttpResponseHandler();
    /**
     * Read once per instance from the configurator; it supplies the domain address and version for
     * the base URL.
     */
    private ObjectStorageProperties objectStorageProperties = BuildUploaderConfigurator.getObjectStorageProperties();
    /**
     * Base URL of domain/version/account; each request URL is this joined with a container name
     * and, for object calls, an encoded object path.
     */
    private String objectStorageDefaultURL;
    /**
     * Derived from the scheme of the base URL and passed to the client factory on every call.
     */
    private boolean useHttps;
    /**
     * Used only for the parallel deletes in initializeOriginContainer, which shuts it down after
     * submitting them.
     */
    private ExecutorService objectStorageExecutor;



    public ObjectStorageRequestImpl(ObjectStorage objectStorageInfo, SmartDownloader smartDownloader, PrintStream logger) {
        this.objectStorage = objectStorageInfo;
        this.logger = logger;
        this.smartDownloaderRequest = new SmartDownloaderRequest(smartDownloader);
        this.objectStorageDefaultURL = String.join("/", objectStorageProperties.getDomainAddress(), objectStorageProperties.getVersion(), objectStorageInfo.getAccount());
        // One thread per available processor; each instance creates its own pool.
        this.objectStorageExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        this.useHttps = CommonUtils.isHttpsProtocol(objectStorageDefaultURL);
    }


    /**
     * Empties the origin container by listing its object names and deleting each one in parallel.
     * Returns false on a 404 or when any delete fails, and true when the container is already
     * empty or every delete succeeds. Listing errors are wrapped in ObjectStorageException.
     */
    @Override
    public boolean initializeOriginContainer() throws ObjectStorageException {
        List<String> alreadyUploadedFileList;

        try {
            String searchObjectStorageUrl = String.join("/", objectStorageDefaultURL, objectStorage.getOriginContainerName());
            HttpUriRequest request = setObjectStorageHttpRequest(HttpMethod.GET.toString(), searchObjectStorageUrl);
            HttpResponse response = HttpClientFactory.getCloseableHttpClient(useHttps).execute(request);

            // A missing container is reported as a failed result rather than an exception; the
            // body is consumed so the connection is released.
            if (response.getStatusLine().getStatusCode() == 404) {
                logger.println("[Smartdownloader Plugin][ERROR] Can`t find origin container. origin container name : " + objectStorage.getOriginContainerName());
                EntityUtils.consumeQuietly(response.getEntity());
                return false;
            }

            // The object count comes from a response header, and an empty value counts as zero. A
            // zero count returns success without reading the body.
            String fileCountHeader = response.getFirstHeader(ObjectStorageConstants.OBJECT_STORAGE_CONTAINER_OBJECT_COUNT_HEADER).getValue();
            int fileCount = StringUtils.isEmpty(fileCountHeader)? 0 : Integer.parseInt(fileCountHeader);
            if (fileCount == 0) {
                logger.println("[Smartdownloader Plugin][INFO] This container has not exist files. Initialize process is unnecessary. origin container name : " + objectStorage.getOriginContainerName());
                EntityUtils.consumeQuietly(response.getEntity());
                return true;
            }

            // The listing body is plain text with one object name per line, so splitting on
            // newlines yields the names.
            String strHttpEntity= EntityUtils.toString(new HttpResponseHandler().handleResponse(response));
            List<String> fileList = Arrays.asList(strHttpEntity.split("\n"));

            //ObjectStorage의 단일 호출 조회 제한이 1만개이므로 조회 갯수가 1만개 이상일 때 다시 조회
            if (fileCount > ObjectStorageConstants.OBJECT_STORAGE_OBJECT_MAX_COUNT) {
                // The first page is copied into a growable list for the paging recursion to append
                // to; a list from Arrays.asList has a fixed size.
                List<String> allFileList = new ArrayList<String>();
                allFileList.addAll(fileList);
                alreadyUploadedFileList = recursiveSearchObjectStorageWithMarker(objectStorage.getOriginContainerName(), fileList, allFileList);
            } else {
                // At or under the maximum, the first response already holds every name.
                alreadyUploadedFileList = fileList;
            }
        } catch (Exception e) {
            throw new ObjectStorageException("[Smartdownloader Plugin][ERROR] Failed to get ObjectStorage file list. error [" + e.getMessage() + "], containerName : " + objectStorage.getOriginContainerName());
        }

        // One async delete per name runs on the instance pool. The stream is collected to a list
        // before shutdown, so every task is submitted first.
        List<CompletableFuture<Boolean>> deleteObjectResultList = alreadyUploadedFileList.stream().map(filePath ->
                CompletableFuture.supplyAsync(() -> deleteObject(objectStorage.getOriginContainerName(), filePath), objectStorageExecutor)
        ).collect(Collectors.toList());
        // shutdown refuses new tasks but lets the queued deletes run, so the joins below still
        // complete.
        objectStorageExecutor.shutdown();

        // join blocks until each delete ends, and allMatch stops at the first false.
        if (deleteObjectResultList.stream().map(CompletableFuture::join).allMatch(result -> result.equals(true))) {
            logger.println("[Smartdownloader Plugin][INFO] Initialize success. , Complete time : " + LocalDateTime.now());
            return true;
        } else {
            logger.println("[Smartdownloader Plugin][ERROR] Failed to initialize container. This job will be failed. Container name : " + objectStorage.getOriginContainerName() + ", Occured time : " + LocalDateTime.now());
            return false;
        }
    }

    /**
     * Follows marker-based paging. A page of exactly the maximum size may have more names after
     * it, so its last name becomes the marker for the next request. Recursion stops when a page is
     * shorter than the maximum or comes back empty. Example: with a maximum of M, pages of M, M
     * and 3 names end after the third page with 2M+3 names in allFileList.
     */
    private List<String> recursiveSearchObjectStorageWithMarker(String containerName, List<String> fileList, List<String> allFileList) throws ObjectStorageException {
        if (fileList.size() != ObjectStorageConstants.OBJECT_STORAGE_OBJECT_MAX_COUNT) {
            return allFileList;
        }
        // Last entry of a full page; the next request asks for names after it.
        String lastPath = fileList.get(ObjectStorageConstants.OBJECT_STORAGE_OBJECT_MAX_COUNT - 1);
        List<String> fileListWithMarker = callSearchContainerWithMarker(containerName, lastPath);
        if (CollectionUtils.isEmpty(fileListWithMarker)) {
            return allFileList;
        }
        allFileList.addAll(fileListWithMarker);

        return recursiveSearchObjectStorageWithMarker(containerName, fileListWithMarker, allFileList);
    }

    /**
     * Lists a container starting after the marker name. URLEncoder turns spaces into '+', which is
     * then rewritten as %20. Example: marker 'a b/c' is sent as a%20b%2Fc.
     */
    private List<String> callSearchContainerWithMarker(String containerName, String markerObjectPath) throws ObjectStorageException {
        try {
            String searchObjectStorageUrl = String.join("/", objectStorageDefaultURL ,containerName + "?marker=" + URLEncoder.encode(markerObjectPath, ObjectStorageConstants.DEFAULT_URL_ENCODE_CHARSET).replace("+", "%20")); // 공백처리
            HttpUriRequest request = setObjectStorageHttpRequest(HttpMethod.GET.toString(), searchObjectStorageUrl);
            HttpResponse response = HttpClientFactory.getCloseableHttpClient(useHttps).execute(request);
            String strHttpEntity= EntityUtils.toString(new HttpResponseHandler().handleResponse(response));
            return Arrays.asList(strHttpEntity.split("\n"));
        } catch (Exception e) {
            throw new ObjectStorageException("[Smartdownloader Plugin][ERROR] Failed to get ObjectStorage part of file list. error [" + e.getMessage() + "], Start marker file path : " + markerObjectPath);
        }
    }


    /**
     * Delegates to the private overload with the origin container; object names there are made
     * relative to buildFilePath's remote path.
     */
    @Override
    public int uploadOriginObjectList(String path, String buildWorkspace, FilePath buildFilePath) throws ObjectStorageException {
        return uploadOriginObjectList(objectStorage.getOriginContainerName(), path, buildWorkspace, buildFilePath);
    }

    /**
     * Depth-first walk that adds every non-directory entry under filePath to filePathList. Ignore
     * matching uses the bare file name, so an ignored name is skipped in every subdirectory. IO
     * and interrupt errors are printed to the console and rethrown as ObjectStorageException.
     */
    private void getFilePathList(FilePath filePath, List<FilePath> filePathList, Set<String> uploadIgnoreFileSet) throws ObjectStorageException {
        try {
            List<FilePath> filePaths = filePath.list();

            for (FilePath fPath : filePaths) {
                if (fPath.isDirectory()) {
                    getFilePathList(fPath, filePathList, uploadIgnoreFileSet);
                } else {
                    if (uploadIgnoreFileSet.contains(fPath.getName())) {
                        logger.println("[Smartdownloader Plugin][INFO] Skip ignore file : " + fPath.getName());
                    } else {
                        filePathList.add(fPath);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace(logger);
            throw new ObjectStorageException("An exception occurred when get file path list. " + e.getMessage());
        }
    }

    /**
     * Uploads every non-ignored file below buildFilePath into containerName and returns the number
     * of files when all succeed. Any failed upload throws, with the attempted and successful
     * counts in the message.
     */
    private int uploadOriginObjectList(String containerName, String path, String buildWorkspace, FilePath buildFilePath) throws ObjectStorageException {
        logger.println("[Smartdownloader Plugin][INFO] start Upload List : " + path );



        List<String> uploadIgnoreFileList ;
        try {
            // The ignore list comes from the smart downloader service; if fetching it fails, the
            // upload still proceeds with nothing ignored.
            uploadIgnoreFileList = smartDownloaderRequest.getUploadIgnoreFileList();
            logger.println("[Smartdownloader Plugin][INFO] start Upload uploadIgnoreFileList"+ uploadIgnoreFileList );

        } catch (SmartDownloaderException e) {
            logger.println("[Smartdownloader Plugin][ERROR] Get upload ignore file list failed. error : " + e.getMessage() + ", time : " + LocalDateTime.now());
            uploadIgnoreFileList = Collections.emptyList();
        }

        // A set gives constant-time name lookups during the tree walk, and duplicate names
        // collapse.
        Set<String> uploadIgnoreFileSet = new HashSet<>(uploadIgnoreFileList);

        try {
            // Strips one leading separator, so '/dist' becomes 'dist'.
            if(path.startsWith("\\")||path.startsWith("/")){
                path = path.substring(1, path.length());
            }
            logger.println("[Smartdownloader Plugin][INFO] start Upload" );
            List<FilePath> filePathList = new ArrayList<>();
            getFilePathList(buildFilePath, filePathList, uploadIgnoreFileSet);

            // No executor is passed, so each upload runs on the common fork-join pool. Object
            // names are relative to buildFilePath's remote path.
            List<CompletableFuture<Boolean>> completableFutureList = filePathList.stream().map(
                    filePath -> CompletableFuture.supplyAsync(()-> uploadObjectNew(containerName, buildFilePath.getRemote(), filePath))

            ).collect(Collectors.toList());

            // join waits for every upload. An empty tree yields zero futures and returns 0 as a
            // success.
            if (completableFutureList.stream().map(CompletableFuture::join).allMatch(result -> result.equals(true))) {
                logger.println("[Smartdownloader Plugin][INFO] Upload success. , time : " + LocalDateTime.now());
                return completableFutureList.size();
            } else {
                // Joins the futures a second time to count successes for the message; join returns
                // the stored results without rerunning any upload.
                long successCount = completableFutureList.stream().map(CompletableFuture::join).filter(result -> result.equals(true)).count();
                throw new ObjectStorageException("[Smartdownloader Plugin][ERROR] File upload has failed. Upload count : " + completableFutureList.size() + ", Success count : " + successCount);
            }

        } catch (IOException e) {
            e.printStackTrace(logger);
            throw new ObjectStorageException("[Smartdownloader Plugin][ERROR] An exception occurred when upload object list. " + e.getMessage());
        }
    }


    /**
     * Streams one file through FilePath with a PUT. The object name is the file's path relative to
     * buildWorkspace, with backslashes turned into slashes. A missing file, an oversize file, or
     * an IO or interrupt failure is logged and gives false, which fails only that file's future.
     */
    private boolean uploadObjectNew(String containerName, String buildWorkspace, FilePath filePath) {
        try {
            if(false == filePath.exists() ) {
                logger.println("File is empty, can't upload the file.");
                return false;
            }
            if( ObjectStorageConstants.MAXIMUM_UPLOAD_FILE_SIZE < filePath.length()) {
                logger.println("The maximum upload file size is 5GB. Please check the file size.");
                return false;
            }

            // Example: workspace /ws and file /ws/out/a b.zip give out/a b.zip, encoded as
            // out%2Fa%20b.zip, so the whole relative path forms one URL segment.
            String uploadObjectPath = Paths.get(buildWorkspace).relativize(Paths.get(filePath.getRemote())).toString().replaceAll("\\\\","/" );
            String encodedUploadObjectPath = URLEncoder.encode(uploadObjectPath, ObjectStorageConstants.DEFAULT_URL_ENCODE_CHARSET).replace("+", "%20");

            String uploadObjectURL = String.join("/", objectStorageDefaultURL ,containerName,  encodedUploadObjectPath);

            // try-with-resources closes the stream once the request finishes. The entity's
            // declared length is the file length read again from FilePath.
            try (InputStream inputStream = filePath.read()) {
                InputStreamEntity inputStreamEntity = new InputStreamEntity(inputStream, filePath.length());
                HttpUriRequest request = setObjectStorageHttpRequestWithEntity(HttpMethod.PUT.toString(), uploadObjectURL, inputStreamEntity);
                HttpClientFactory.getCloseableHttpClient(useHttps).execute(request, httpResponseHandler);
            }
        } catch (IOException | InterruptedException e) {
            logger.println("Failed to upload object. file ["+  filePath.getRemote() +"], error [" + e.getMessage() + "]");
            e.printStackTrace(logger);
            return false;
        }

        return true;
    }

    /**
     * Same PUT as uploadObjectNew, but for a local java.io.File sent as a FileEntity, with the
     * relative name taken from the file's own path. It also logs each success by file name.
     */
    private boolean uploadObject(String containerName, String buildWorkspace, File file) {
        if(false == file.exists() ) {
            logger.println("[Smartdownloader Plugin][ERROR] File is empty, can't upload the file.");
            return false;
        }
        if( ObjectStorageConstants.MAXIMUM_UPLOAD_FILE_SIZE < file.length()) {
            logger.println("[Smartdownloader Plugin][ERROR] The maximum upload file size is 5GB. Please check the file size.");
            return false;
        }
        try {
            String uploadObjectPath = Paths.get(buildWorkspace).relativize(file.toPath()).toString().replaceAll("\\\\","/" );
            String encodedUploadObjectPath = URLEncoder.encode(uploadObjectPath, ObjectStorageConstants.DEFAULT_URL_ENCODE_CHARSET).replace("+", "%20");

            String uploadObjectURL = String.join("/", objectStorageDefaultURL ,containerName,  encodedUploadObjectPath);

            FileEntity fileEntity = new FileEntity(file);
            HttpUriRequest request = setObjectStorageHttpRequestWithEntity(HttpMethod.PUT.toString(), uploadObjectURL, fileEntity);
            HttpClientFactory.getCloseableHttpClient(useHttps).execute(request, httpResponseHandler);
        } catch (IOException e) {
            logger.println("[Smartdownloader Plugin][ERROR] Failed to upload object. file ["+  file.getName() +"], error [" + e.getMessage() + "]");
            e.printStackTrace(logger);
            return false;
        }

        logger.println("[Smartdownloader Plugin][INFO] Filename : ["+ file.getName() + "] Upload success.");

        return true;
    }

    /**
     * Deletes one object and reports true only for the configured delete success status. Any other
     * status or any exception is logged and gives false, so the other parallel deletes keep
     * running.
     */
    private boolean deleteObject(String containerName, String filePath) {
        try {
            String uploadObjectURL = String.join("/", objectStorageDefaultURL ,containerName,  URLEncoder.encode(filePath, ObjectStorageConstants.DEFAULT_URL_ENCODE_CHARSET).replace("+", "%20"));

            HttpUriRequest request = setObjectStorageHttpRequest(HttpMethod.DELETE.toString(), uploadObjectURL);
            CloseableHttpResponse response = HttpClientFactory.getCloseableHttpClient(useHttps).execute(request);
            // Closing releases the connection, and the status line stays readable on the response
            // object afterwards.
            response.close();

            if (response.getStatusLine().getStatusCode() == ObjectStorageConstants.OBJECT_STORAGE_DELETE_SUCCESS_CODE) {
                return true;
            } else {
                logger.println("[Smartdownloader Plugin][ERROR] Delete object has failed. file ["+  filePath +"], API Result status code [" + response.getStatusLine().getStatusCode() + "]");
                return false;
            }
        } catch (Exception e) {
            logger.println("[Smartdownloader Plugin][ERROR] Error occurred to delete object. file ["+  filePath +"], error [" + e.getMessage() + "]");
            e.printStackTrace(logger);
            return false;
        }
    }

    /**
     * A token counts as valid only if it expires later than the current UTC time plus a margin in
     * minutes, so it is refreshed before it actually lapses. Example: with a margin of 5 and
     * expiry at 12:04, a check at 12:00 compares against 12:05, finds the expiry not after it, and
     * reports the token invalid.
     */
    private boolean isValidToken(ObjectStorageToken token) {
        LocalDateTime now = LocalDateTime.now(TimeZone.getTimeZone("UTC").toZoneId());

        return token.getTokenExpireLocalDateTime().isAfter(now.plusMinutes(ObjectStorageConstants.TOKEN_EXPIRE_CHECK_TIME));
    }

    /**
     * synchronized so that concurrent uploads and deletes, which all build requests through the
     * helpers, check and refresh the shared record one at a time.
     */
    private synchronized String getObjectStorageToken() throws SmartDownloaderException {
        if (false == isValidToken(objectStorage.getObjectStorageToken())) {
            setObjectStorageToken();
        }
        return objectStorage.getObjectStorageToken().getToken();
    }

    /**
     * Replaces the whole object storage record, not just the token, with the one returned by the
     * service.
     */
    private void setObjectStorageToken() throws SmartDownloaderException {
        objectStorage = smartDownloaderRequest.getObjectStorageInfo();
    }


    /**
     * Builds a request carrying the auth token header. Any failure in token refresh or request
     * creation is wrapped in ObjectStorageException, and because requests are built here or in the
     * entity variant, each one gets a freshly checked token.
     */
    private HttpUriRequest setObjectStorageHttpRequest(String method, String uri) throws ObjectStorageException {
        try {
            List<Header> headers = Arrays.asList(new BasicHeader(ObjectStorageConstants.OBJECT_STORAGE_AUTH_TOKEN_HEADER, getObjectStorageToken()));
            return HttpRequestUtils.createHttpUriRequest(method, uri, headers);
        } catch (Exception e) {
            throw new ObjectStorageException("[Smartdownloader Plugin][ERROR] Failed to create ObjectStorage HttpURIRequest. e=" + e.getMessage());
        }
    }

    /**
     * Entity-carrying variant used for uploads, with the same token header and failure wrapping.
     */
    private HttpUriRequest setObjectStorageHttpRequestWithEntity(String method, String uri, HttpEntity httpEntity) throws ObjectStorageException {
        try {
            List<Header> headers = Arrays.asList(new BasicHeader(ObjectStorageConstants.OBJECT_STORAGE_AUTH_TOKEN_HEADER, getObjectStorageToken()));
            return HttpRequestUtils.createHttpUriRequest(method, uri, headers, httpEntity);
        } catch (Exception e) {
            throw new ObjectStorageException("[Smartdownloader Plugin][ERROR] Failed to create ObjectStorage HttpURIRequest. e=" + e.getMessage());
        }
    }
}
