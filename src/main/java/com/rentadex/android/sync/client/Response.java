package com.rentadex.android.sync.client;

import com.rentadex.android.sync.gson.MHGson;

public class Response<T> {

    public Response(Class<T> type){
        // The class is kept because generic types are erased and Gson needs it to parse result.
        Tclass = type;
    }

    public int statuscode;
    public boolean success = false;

    private Class<T> Tclass;
    public T result;
    public ErrorResult errorResult;


    /**
     *
     * decodes the server response into a result or an error result
     *
     * response status codes:
     * 200 - ok, a good result and/or processing result
     * 201 - bad, but understandable result, should have errormessage and errorcode
     * anything else - bad, usually transport or not understandable result
     */
    public final Response<T> decode(int statusCode, String decodedResult){

        // Stored for every status, including those treated as network errors.
        this.statuscode = statusCode;

        if(statusCode == 200){
            //successfully hit server, data returned, and data processed
            result = MHGson.build().fromJson(decodedResult,Tclass);
            // Only 200 sets success; on 201 or any other status it stays false and result stays
            // null.
            success = true;
        }
        //server understood the request but returned an error
        else if (statusCode == 201){
            errorResult = MHGson.build().fromJson(decodedResult, ErrorResult.class);
        }
        else{
            networkError();
        }

        // Returns this so callers can chain the call.
        return this;
    }


    /**
     * initialize error
     */
    public void networkError(){
        errorResult = new ErrorResult();
        // Any status other than 200 or 201 ends up here with errorcode NETWORK.
        errorResult.errorcode = ErrorCode.NETWORK;
    }




}
