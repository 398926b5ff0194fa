/*
 * Single entry point for the sync calls to the server. Each method builds a fresh Process handler
 * and returns the Response it produces, passing the request object and any profile id straight
 * through. Every method is synchronized on the one injected instance, so only one sync call runs
 * at a time and a slow network request blocks every other caller until it returns. Some handlers,
 * such as connection delete and edit submit, also change local data when the server reports
 * success.
 */
package com.rentadex.android.sync.manager;

import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.manager.connectiondelete.ConnectionDeleteOkResult;
import com.rentadex.android.sync.manager.connectiondelete.ConnectionDeletePost;
import com.rentadex.android.sync.manager.connectiondelete.ProcessConnectionDelete;
import com.rentadex.android.sync.manager.connectioneditrequest.ConnectionEditRequestOkResult;
import com.rentadex.android.sync.manager.connectioneditrequest.ConnectionEditRequestPost;
import com.rentadex.android.sync.manager.connectioneditrequest.ProcessConnectionEditRequest;
import com.rentadex.android.sync.manager.connectioneditsubmit.ConnectionEditSubmitOkResult;
import com.rentadex.android.sync.manager.connectioneditsubmit.ConnectionEditSubmitPost;
import com.rentadex.android.sync.manager.connectioneditsubmit.ProcessConnectionEditSubmit;
import com.rentadex.android.sync.manager.profiledownload.ProcessProfileDownload;
import com.rentadex.android.sync.manager.profiledownload.ProfileDownloadOkResult;
import com.rentadex.android.sync.manager.profiledownload.ProfileDownloadPost;
import com.rentadex.android.sync.manager.profilelistdownload.ProcessProfileListDownload;
import com.rentadex.android.sync.manager.profilelistdownload.ProfileListDownloadOkResult;
import com.rentadex.android.sync.manager.profilelistupload.ProcessProfileListUpload;
import com.rentadex.android.sync.manager.profilelistupload.ProfileListUploadOkResult;
import com.rentadex.android.sync.manager.profileupload.ProcessProfileUpload;
import com.rentadex.android.sync.manager.profileupload.ProfileUploadOkResult;
import com.rentadex.android.sync.manager.profileupload.ProfileUploadPost;
import com.rentadex.android.sync.manager.register.ProcessRegister;
import com.rentadex.android.sync.manager.register.RegisterOkResult;
import com.rentadex.android.sync.manager.register.RegisterPost;
import com.rentadex.android.sync.manager.unregister.ProcessUnregister;
import com.rentadex.android.sync.manager.unregister.UnregisterOkResult;
import com.rentadex.android.sync.manager.unregister.UnregisterPost;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class CloudManager {
    /**
     * None of the methods here read this constant or fill the apiversion field of the Post objects
     * they pass on.
     */
    final public static String API_VERSION = "1";

    @Inject
    private CloudManager() {
    }

    synchronized public void checkBusy() {
        // currently a no-op
    }

    synchronized public Response<RegisterOkResult> registerDevice(RegisterPost input) {
        return new ProcessRegister().process(input);
    }

    synchronized public Response<UnregisterOkResult> unregisterDevice(UnregisterPost input) {
        return new ProcessUnregister().process(input);
    }

    synchronized public Response<ProfileListDownloadOkResult> profileListDownload() {
        return new ProcessProfileListDownload().process();
    }

    /**
     * Exceptions from the local database writes done after a successful download reach the caller,
     * and the monitor is released as the exception leaves.
     */
    synchronized public Response<ProfileDownloadOkResult> profileDownload(ProfileDownloadPost input) throws Exception {
        return new ProcessProfileDownload().process(input);
    }

    synchronized public Response<ProfileListUploadOkResult> profileListUpload() {
        return new ProcessProfileListUpload().process();
    }

    synchronized public Response<ProfileUploadOkResult> profileUpload(ProfileUploadPost dpf) throws Exception {
        return new ProcessProfileUpload().process(dpf);
    }

    /**
     * actuallyDelete chooses between deleting the local profile and only unlinking it from this
     * device's user, once the server confirms.
     */
    synchronized public Response<ConnectionDeleteOkResult> connectionDelete(ConnectionDeletePost dpf, long profileId, boolean actuallyDelete) throws Exception {
        return new ProcessConnectionDelete().process(dpf, profileId, actuallyDelete);
    }

    synchronized public Response<ConnectionEditRequestOkResult> connectionEditRequest(ConnectionEditRequestPost dpf) throws Exception {
        return new ProcessConnectionEditRequest().process(dpf);
    }

    /**
     * profileId names the local profile whose rights are overwritten from the server's reply.
     */
    synchronized public Response<ConnectionEditSubmitOkResult> connectionEditSubmit(ConnectionEditSubmitPost dpf, long profileId) throws Exception {
        return new ProcessConnectionEditSubmit().process(dpf, profileId);
    }

}
