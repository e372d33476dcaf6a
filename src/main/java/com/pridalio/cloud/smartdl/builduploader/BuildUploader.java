/*
 * Jenkins build step that uploads one workspace folder to a Smart Downloader service's origin
 * container. perform resolves the Toast credentials by id and has CAB verify the API key for the
 * project. It then gets an Object Storage token, account and origin container from Smart
 * Downloader and marks upload start, initializes the container, uploads the folder and marks
 * upload complete. Every IOException ends as an AbortException, so Jenkins fails the build with
 * only that message, and the LogNCrash result log is sent either way.
 */
package com.pridalio.cloud.smartdl.builduploader;

import com.cloudbees.plugins.credentials.CredentialsProvider;
import com.pridalio.cloud.smartdl.builduploader.credentials.ToastCredentials;
import com.pridalio.cloud.smartdl.builduploader.exception.ObjectStorageException;
import com.pridalio.cloud.smartdl.builduploader.exception.SmartDownloaderException;
import com.pridalio.cloud.smartdl.builduploader.model.ObjectStorage;
import com.pridalio.cloud.smartdl.builduploader.model.SmartDownloader;
import com.pridalio.cloud.smartdl.builduploader.request.cab.CABAPIAuthRequest;
import com.pridalio.cloud.smartdl.builduploader.request.logncrash.LogNCrashRequest;
import com.pridalio.cloud.smartdl.builduploader.request.objectstorage.ObjectStorageRequest;
import com.pridalio.cloud.smartdl.builduploader.request.objectstorage.ObjectStorageRequestImpl;
import com.pridalio.cloud.smartdl.builduploader.request.smartdownloader.SmartDownloaderRequest;

import hudson.AbortException;
import hudson.Extension;
import hudson.FilePath;
import hudson.Launcher;
import hudson.model.AbstractProject;
import hudson.model.Run;
import hudson.model.TaskListener;
import hudson.tasks.BuildStepDescriptor;
import hudson.tasks.Builder;
import jenkins.tasks.SimpleBuildStep;

import java.io.IOException;

import lombok.Getter;

import org.kohsuke.stapler.DataBoundConstructor;

/**
 * Build step that uploads a folder of the workspace to the origin container of a Smart Downloader
 * service, after checking the Toast API key with CAB, and reports the result to LogNCrash.
 */
@Getter
public class BuildUploader extends Builder implements SimpleBuildStep {

    /**
     * Id of a ToastCredentials entry; when nothing of that type matches, perform aborts before CAB
     * is called.
     */
    private final String credentialsId;

    private final String projectId;

    /**
     * With serviceName, names the Smart Downloader service whose state is set and the service
     * reported to LogNCrash.
     */
    private final String appkey;

    private final String serviceName;

    private final String uploadPath;

    /**
     * Stapler fills these parameters from the job form's fields of the same names.
     */
    @DataBoundConstructor
    public BuildUploader(String credentialsId, String projectId, String appkey, String serviceName, String uploadPath) {
        this.credentialsId = credentialsId;
        this.projectId = projectId;
        this.appkey = appkey;
        this.serviceName = serviceName;
        this.uploadPath = uploadPath;
    }

    @Override
    public void perform(Run<?, ?> run, FilePath workspace, Launcher launcher, TaskListener listener) throws InterruptedException, IOException {
        // Set only after the complete state is stored, so any exception before that logs a
        // failure.
        boolean result = false;
        SmartDownloaderRequest smartDownloaderRequest = null;
        ObjectStorage objectStorage = null;
        try {
            ToastCredentials toastCredentials = CredentialsProvider.findCredentialById(credentialsId, ToastCredentials.class, run);
            if (null == toastCredentials) {
                throw new AbortException("[Smartdownloader Plugin][ERROR] Can't find Toast credentials. credentialsId : " + credentialsId);
            }
            new CABAPIAuthRequest().verifyToastAPIAuthentication(projectId, toastCredentials);

            SmartDownloader smartDownloader = new SmartDownloader(appkey, serviceName, toastCredentials);
            SmartDownloaderRequest request = new SmartDownloaderRequest(smartDownloader);
            objectStorage = request.getObjectStorageInfo();
            request.setServiceStateToUploadStart(objectStorage.getOriginContainerName());
            // Assigned only once upload start is stored, so the catch sets upload fail just for
            // runs that got that far; objectStorage is then non-null too.
            smartDownloaderRequest = request;

            ObjectStorageRequest objectStorageRequest = new ObjectStorageRequestImpl(objectStorage, smartDownloader, listener.getLogger());
            if (false == objectStorageRequest.initializeOriginContainer()) {
                throw new ObjectStorageException("[Smartdownloader Plugin][ERROR] Failed to initialize origin container. origin container name : " + objectStorage.getOriginContainerName());
            }
            // The folder is passed as its workspace-relative name, the workspace path, and the
            // folder itself.
            objectStorageRequest.uploadOriginObjectList(uploadPath, workspace.getRemote(), workspace.child(uploadPath));
            smartDownloaderRequest.setServiceStateToUploadComplete(objectStorage.getOriginContainerName());
            result = true;
        } catch (IOException e) {
            if (null != smartDownloaderRequest) {
                try {
                    smartDownloaderRequest.setServiceStateToUploadFail(objectStorage.getOriginContainerName());
                } catch (SmartDownloaderException stateException) {
                    listener.getLogger().println("[Smartdownloader Plugin][ERROR] " + stateException.getMessage());
                }
            }
            throw new AbortException(e.getMessage());
        } finally {
            /* process LogNCrash http logging API always no matter result of process*/
            new LogNCrashRequest().loggingFileUploadResult(appkey, serviceName, result);
        }
    }

    @Extension
    public static final class DescriptorImpl extends BuildStepDescriptor<Builder> {

        @Override
        public boolean isApplicable(Class<? extends AbstractProject> jobType) {
            return true;
        }

        @Override
        public String getDisplayName() {
            return "Upload build to Smart Downloader";
        }
    }
}
