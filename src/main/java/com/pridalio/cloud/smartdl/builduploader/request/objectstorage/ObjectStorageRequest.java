package com.pridalio.cloud.smartdl.builduploader.request.objectstorage;

import com.pridalio.cloud.smartdl.builduploader.exception.ObjectStorageException;

import hudson.FilePath;

/**
 * Defines two object storage operations: preparing the origin container, and uploading a local
 * file or directory from the Jenkins host into a path within a container. Implementations signal
 * failure by throwing ObjectStorageException, and the upload returns how many files were sent.
 */
public interface ObjectStorageRequest {

    /**
     * Initialize Origin Container with object storage API
     *
     * @return true, if operation is success.
     * @throws ObjectStorageException If initialization request is fail
     */
    boolean initializeOriginContainer() throws ObjectStorageException;

    /**
     * Upload origin objects to object storage
     *
     * @param uploadPath     Path of the folder to upload, relative to the workspace
     * @param buildWorkspace Workspace on Jenkins host; object names are relative to it
     * @param sourceFilePath Source file (or) directory on Jenkins host
     * @return count of files uploaded
     * @throws ObjectStorageException If uploading fails
     */
    int uploadOriginObjectList(String uploadPath, String buildWorkspace, FilePath sourceFilePath) throws ObjectStorageException;
}
