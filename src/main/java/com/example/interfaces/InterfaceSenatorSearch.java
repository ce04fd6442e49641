/*
 * Retrofit GETs of legislatures/get-legislatures filtered by id_senator. Both send an
 * Authorization-Bearer header and return the body as a String.
 */
package com.example.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface InterfaceSenatorSearch {
    /**
     * Both methods call the same endpoint. getStringSearch also sends query_string.
     */
    @GET("legislatures/get-legislatures")
    Call<String> getString(
            @Header("Authorization-Bearer") String auth, @Query("id_senator") String query_senator);

    @GET("legislatures/get-legislatures")
    Call<String> getStringSearch(
            @Header("Authorization-Bearer") String auth, @Query("id_senator") String query_senator, @Query("query_string") String query_string);
}
