/*
 * Posts an edit submit and, only when the server reports success, stores the rights the server
 * returned for the given local profile. It stores the returned value, not the one that was
 * requested.
 */
package com.rentadex.android.sync.manager.connectioneditsubmit;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.sync.client.ApiPath;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.DBSync;
import com.rentadex.android.sync.client.JsonClient;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.gson.MHGson;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class ProcessConnectionEditSubmit {
    @Inject
    ClientId md;

    public ProcessConnectionEditSubmit() {
        RoboGuice.injectMembers(Globo.app, this);
    }

    public Response<ConnectionEditSubmitOkResult> process(ConnectionEditSubmitPost dpf, long profileId) {
        String url = ApiPath.getConnectionEditSubmit();
        String json = MHGson.build().toJson(dpf);
        Response response = JsonClient.SendHttpPost(url, new Response(ConnectionEditSubmitOkResult.class), json, 30);
        if (response.success) {
            // The cast holds because the Response was built with
            // ConnectionEditSubmitOkResult.class as its result type.
            ConnectionEditSubmitOkResult result = (ConnectionEditSubmitOkResult)response.result;
            DBSync dbSync = new DBSync();
            // The reply carries no profile id, so the caller's profileId decides which local
            // record changes.
            dbSync.editConnectionRights(profileId, result.syncdevicerights);
        }

        return response;
    }
}
