/*
 * Checked exception carrying an ErrorCode value in code, with a fixed message text.
 */
package com.rentadex.android.sync.client;

public class NetworkException extends Exception{
    private static final long serialVersionUID = -2813886682331837856L;

    public int code; //error code, see ErrorCode

    public NetworkException(int code){
        super("SyncAPI Request Failed");
        this.code = code;
    }

}
