/*
 * Retrofit GET of channels/get-channels that sends an Authorization-Bearer header and returns a
 * String body.
 */
package com.example.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface InterfaceChannels {
    @GET("channels/get-channels")
    Call<String> getString(
            @Header("Authorization-Bearer") String auth);
}
