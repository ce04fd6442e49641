/*
 * Retrofit GET of news/get-news that sends an Authorization-Bearer header and returns a String
 * body.
 */
package com.example.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface InterfaceNews {
    @GET("news/get-news")
    Call<String> getString(
            @Header("Authorization-Bearer") String auth);
}
