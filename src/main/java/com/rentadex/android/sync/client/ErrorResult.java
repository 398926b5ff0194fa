/*
 * Error body decoded from a 201 response: an ErrorCode value and the server's message.
 */
package com.rentadex.android.sync.client;

public class ErrorResult {
    public int errorcode;
    public String errormessage;
}
