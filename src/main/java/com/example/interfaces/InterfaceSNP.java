/*
 * Retrofit service with four JSON calls. Each sends a key in an API-KEY header and a HashMap as
 * the request body, and returns the response as a String. Three are POSTs and updateUserCategories
 * is a PUT.
 */
package com.example.interfaces;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface InterfaceSNP {
    @Headers({"Content-Type: application/json"})
    @POST("api_v2/device/set_device/")
    Call<String> addDevice(@Header("API-KEY") String auth, @Body() HashMap<String, Object> postData);

    @Headers("Content-Type: application/json")
    @POST("api_v2/user/set_user/")
    Call<String> registerUser(@Header("API-KEY") String auth, @Body() HashMap<String, Object> postData);

    @Headers("Content-Type: application/json")
    @PUT("api_v2/user/update_user_categories/")
    Call<String> updateUserCategories(@Header("API-KEY") String auth, @Body() HashMap<String, Object> postData);

    @Headers("Content-Type: application/json")
    @POST("api_v2/notification_categories/get_notification_categories_by_app_categories")
    Call<String> getNotifications(@Header("API-KEY") String auth, @Body() HashMap<String, Object> postData);
}
