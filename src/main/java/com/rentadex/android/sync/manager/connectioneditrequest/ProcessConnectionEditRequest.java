/*
 * Posts an edit request and returns the server's Response as is, with no local database change.
 * The caller reads the rights from its result.
 */
package com.rentadex.android.sync.manager.connectioneditrequest;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.sync.client.ApiPath;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.JsonClient;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.gson.MHGson;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class ProcessConnectionEditRequest {
    @Inject
    ClientId md;

    public ProcessConnectionEditRequest() {
        // Construction needs Globo.app to be set, since members are injected from the app's
        // injector.
        RoboGuice.injectMembers(Globo.app, this);
    }

    public Response<ConnectionEditRequestOkResult> process(ConnectionEditRequestPost dpf) {
        String url = ApiPath.getConnectionEditRequest();
        String json = MHGson.build().toJson(dpf);
        Response response = JsonClient.SendHttpPost(url, new Response(ConnectionEditRequestOkResult.class), json, 30);
        return response;
    }
}
