/*
 * Sends a device registration to the sync server as JSON and, on success, records the returned
 * hardware key and username through the injected ClientId.
 */
package com.rentadex.android.sync.manager.register;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.sync.client.ApiPath;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.JsonClient;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.gson.MHGson;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class ProcessRegister {
	
	@Inject ClientId mClientId;
	
	
	
	public ProcessRegister(){
		// Members are injected from the app-wide injector, so mClientId is set before process
		// runs.
		RoboGuice.injectMembers(Globo.app, this);
	}
	
	public Response<RegisterOkResult> process(RegisterPost rp){
				
				//Assemble stuff
				String uri = ApiPath.getRegister();
				String jpost = MHGson.build().toJson(rp);
				
				//post to server
				Response<RegisterOkResult> r = JsonClient.SendHttpPost(uri, new Response<RegisterOkResult>(RegisterOkResult.class), jpost, 30);

				//update client info if successful
				if(r.success){
					mClientId.register(r.result.hardwarekey, r.result.username);
				} 
				// The response is returned whether or not it succeeded; a failure leaves the
				// client info unchanged.
				return r;
	}

}
