package com.rentadex.android.medhelper.service;

import com.rentadex.android.medhelper.service.models.UserProfileResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The details the server keeps for an account, looked up by the account name.
 */
public interface MedAPI {

    @GET("userprofile")
    Call<UserProfileResponse> userProfile(@Query("key") String key);
}
