/*
 * Posts a connection delete to the server and, only if the response reports success, changes local
 * data. It either deletes the profile outright or unlinks it from this device's hardware user. On
 * failure nothing local changes and the response is returned as received.
 */
package com.rentadex.android.sync.manager.connectiondelete;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.db.DeleteRoutine;
import com.rentadex.android.sync.client.ApiPath;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.DBSync;
import com.rentadex.android.sync.client.JsonClient;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.gson.MHGson;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class ProcessConnectionDelete {
    @Inject
    ClientId md;

    public ProcessConnectionDelete() {
        // A handler built with new is not created by Guice, so this call is what sets md from the
        // app's injector.
        RoboGuice.injectMembers(Globo.app, this);
    }

    public Response<ConnectionDeleteOkResult> process(ConnectionDeletePost dpf, long profileId, boolean actuallyDelete) {
        String url = ApiPath.getConnectionDelete();
        String json = MHGson.build().toJson(dpf);
        Response response = JsonClient.SendHttpPost(url, new Response(ConnectionDeleteOkResult.class), json, 30);
        if (response.success) {
            if (actuallyDelete) {
                DeleteRoutine.deleteProfile(profileId);
            } else {
                DBSync db = new DBSync();
                db.unlinkProfile(md.getHardwareUsername(), profileId);
            }
        }

        return response;
    }
}
