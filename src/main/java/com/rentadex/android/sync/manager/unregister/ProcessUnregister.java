/*
 * Sends a device unregistration to the sync server as JSON and clears the stored client
 * registration when the server accepts it.
 */
package com.rentadex.android.sync.manager.unregister;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.sync.client.ApiPath;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.ErrorCode;
import com.rentadex.android.sync.client.JsonClient;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.gson.MHGson;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class ProcessUnregister {
	
	@Inject ClientId mClientId;
	
	
	
	public ProcessUnregister(){
		RoboGuice.injectMembers(Globo.app, this);
	}
	
	
	public Response<UnregisterOkResult> process(UnregisterPost rp){
		
				
				//Assemble stuff
				String uri = ApiPath.getUnregister();
				String jpost = MHGson.build().toJson(rp);
				
				//post to server
				Response<UnregisterOkResult> r = JsonClient.SendHttpPost(uri, new Response<UnregisterOkResult>(UnregisterOkResult.class), jpost, 30);

				//update client info if successful
				if(r.success){
					this.mClientId.unregister();
				} else {
					//allow server errors -601 and -900 as deregister success
					if(r.errorResult.errorcode == ErrorCode.ACCOUNT_NOTFOUND ||
							r.errorResult.errorcode == ErrorCode.DEVICE_NOTFOUND){
						this.mClientId.unregister();
						r.success = true;
					}
				}
				
				return r;

	}


	
	
	
}
