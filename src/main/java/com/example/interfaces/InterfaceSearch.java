/*
 * Retrofit GET of news/search that sends the text as the search query parameter with an
 * Authorization-Bearer header.
 */
package com.example.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface InterfaceSearch {
    @GET("news/search")
    Call<String> getString(
            @Header("Authorization-Bearer") String auth, @Query("search") String query);
}
