/*
 * Retrofit GET of front/config_a.json that sends an Authorization-Bearer header and returns a
 * String body.
 */
package com.example.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface InterfaceConfig {
    @GET("front/config_a.json")
    Call<String> getConfig(
            @Header("Authorization-Bearer") String auth);
}
