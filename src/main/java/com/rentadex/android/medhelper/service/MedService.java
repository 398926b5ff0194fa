/*
 * Builds a Retrofit client for the MedAPI interface and exposes its user profile call. Each
 * userProfile call creates a new Gson, OkHttp client and Retrofit instance. The base URL comes
 * from the app_medserver string resource read through Globo.app. Response bodies are decoded by
 * the Gson from GsonHelper.
 */
package com.rentadex.android.medhelper.service;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.service.models.UserProfileResponse;
import com.rentadex.android.medhelper.util.GsonHelper;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MedService {

    /**
     * Returns an unexecuted Call, so the caller must execute or enqueue it.
     */
    public static Call<UserProfileResponse> userProfile(String key) {
        return getApi().userProfile(key);
    }

    private static MedAPI getApi() {
        return retrofit().create(MedAPI.class);
    }

    private static Retrofit retrofit() {
        Gson gson = GsonHelper.builder().create();
        return new Retrofit.Builder()
                .baseUrl(Globo.app.getString(R.string.app_medserver))
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private static OkHttpClient getOkHttpClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // The interceptor keeps its default level, Level.NONE, so no traffic is logged unless the
        // level is raised.
        return new OkHttpClient.Builder().addInterceptor(interceptor).build();
    }
}
