/*
 * Retrofit GET of the relative path 0, with no headers, returning the body as a String.
 */
package com.example.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;

public interface InterfaceSenators {
    public static final String JSONURL = "http://slr.senado.cl/senadores/";
    @GET("0")
    Call<String> getString();
}
